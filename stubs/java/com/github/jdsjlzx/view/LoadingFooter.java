/* Stand-in for the LRecyclerView library (com.github.jdsjlzx), which no registry serves: only the members this app calls. */
package com.github.jdsjlzx.view;

/** Only the footer states are used: the app draws its own footer (com.elnenor.content.widget.LoadingFooter). */
public final class LoadingFooter {
    public enum State { Normal, NoMore, Loading, NetWorkError }

    /**
     * Private here, so nothing is built from this class, whereas the library's LoadingFooter is a
     * view.
     */
    private LoadingFooter() {
    }
}
