// Stand-in for ultra-ptr with load-more (in.srain.cube.views.ptr), which no registry serves.
package in.srain.cube.views.ptr;

/** A PtrHandler that also loads more when the content is pulled up at its end. */
public abstract class PtrDefaultHandler2 implements PtrHandler {
    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
