// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), which no registry serves.
package in.srain.cube.views.ptr;

/** A header that follows the pull-to-refresh state. */
public interface PtrUIHandler {
    /** Back at rest, or pulled but not far enough to refresh. */
    void onUIReset(PtrFrameLayout frame);

    /** Pulled far enough: releasing refreshes. */
    void onUIRefreshPrepare(PtrFrameLayout frame);

    void onUIRefreshBegin(PtrFrameLayout frame);
}
