/*
 * Passes FlexibleAdapter's item calls down a chain of hooks so a subclass need override only one
 * link. The layout goes getLayoutRes → getLayoutId → getLayoutResId, which gives 0 when none is
 * overridden. Holder creation goes to onCreateViewHolder, which throws unless it is overridden.
 * Binding goes from the adapter's raw call, through the VH-typed overload and onBindViewHolder, to
 * the three-argument bindViewHolder, which does nothing by default.
 */
package unnamed;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import java.util.List;

/**
 * The base of the app's FlexibleAdapter items. Items override its calls in several forms: the holder typed as their
 * own VH or as RecyclerView.ViewHolder, the adapter and the payloads with any type arguments or none (Java's raw types
 * let each of these override). getLayoutRes, getLayoutId and getLayoutResId name one layout; createViewHolder and
 * onCreateViewHolder, bindViewHolder and onBindViewHolder one call each. Items can be dragged where the adapter
 * enables dragging.
 */
public abstract class AbstractAdapterItem<VH> extends AbstractFlexibleItem<RecyclerView.ViewHolder> {

    public AbstractAdapterItem() {
        // Every item starts draggable; a subclass can switch that off after super().
        setDraggable(true);
    }

    @Override
    public int getLayoutRes() {
        return getLayoutId();
    }

    public int getLayoutId() {
        return getLayoutResId();
    }

    public int getLayoutResId() {
        // 0 means no layout, so an item that overrides none of the three hands the adapter 0.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return onCreateViewHolder(view, adapter);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(View view, FlexibleAdapter adapter) {
        throw new UnsupportedOperationException(getClass().getName() + " makes no view holder");
    }

    @Override
    @SuppressWarnings("unchecked")
    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads) {
        // Erasure means this cast is never checked at runtime. A holder of the wrong type fails
        // only where the subclass uses it as VH.
        bindViewHolder(adapter, (VH) holder, position, payloads);
    }

    public void bindViewHolder(FlexibleAdapter adapter, VH holder, int position, List<Object> payloads) {
        // The holder is cast back for the next hook. Overriding this overload ends the chain here.
        onBindViewHolder(adapter, (RecyclerView.ViewHolder) holder, position, payloads);
    }

    public void onBindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position,
                                 List<Object> payloads) {
        // The payloads are dropped, so the default path always rebinds the whole item, even for a
        // partial update.
        bindViewHolder(adapter, holder, position);
    }

    public void bindViewHolder(FlexibleAdapter adapter, RecyclerView.ViewHolder holder, int position) {
    }
}
