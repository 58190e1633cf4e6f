/*
 * Paging of a list loaded page by page: the next page to request, counted from 0, and the number
 * of pages the server reported.
 */
package com.lorlalia.sdk.inner.data;

public class PagingState {
    private int currentPage = 0;
    private int totalPages = 0;

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void nextPage() {
        currentPage++;
    }
}
