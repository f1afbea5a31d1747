// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), which no registry serves.
package in.srain.cube.views.ptr;

/** Told by PtrFrameLayout when a refresh begins. */
public interface PtrHandler {
    void onRefreshBegin(PtrFrameLayout frame);
}
