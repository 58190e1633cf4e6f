package billing;

/** Test code only: makes the billing stand-in answer paid. */
public class Paid {
    public static void set(boolean paid) {
        BillingStandIn.paid = paid;
    }
}
