/*
 * Fills a spec row's name and value text views from an InfoItem. The value view's layout padding
 * is read once at construction, so each bind can restore it on recycled holders.
 */
package pl.fenroren.smartcare.ui.optimization.phonespec;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import pl.fenroren.smartcare.ui.optimization.model.InfoItem;
import pl.plus.diagnosticapp.R;

class PhoneSpecViewHolder extends RecyclerView.ViewHolder {

    protected TextView nameView;
    protected TextView valueView;
    /**
     * Paddings are captured before any bind changes them, so they hold the layout's original
     * values.
     */
    private final int leftPadding;
    private final int rightPadding;
    private final int topPadding;
    private final int bottomPadding;
    private final int lastItemBottomPadding;

    PhoneSpecViewHolder(View itemView) {
        super(itemView);
        nameView = itemView.findViewById(R.id.item_phone_spec_name);
        valueView = itemView.findViewById(R.id.item_phone_spec_value);
        leftPadding = valueView.getPaddingLeft();
        rightPadding = valueView.getPaddingRight();
        topPadding = valueView.getPaddingTop();
        bottomPadding = valueView.getPaddingBottom();
        // The dimension is converted to whole pixels; a value of zero turns off the extra last-row
        // padding.
        lastItemBottomPadding = valueView.getResources().getDimensionPixelOffset(R.dimen.recycler_last_item_bottom_padding);
    }

    void bind(InfoItem item, boolean isLastItem) {
        nameView.setText(item.getName());
        valueView.setText(item.getValue());

        // The last row gets extra bottom padding when the dimension is set
        int bottom = isLastItem && lastItemBottomPadding != 0 ? lastItemBottomPadding : bottomPadding;
        // Padding is set on every bind, so a holder that once showed the last row gets its
        // original bottom padding back when reused at another position.
        valueView.setPadding(leftPadding, topPadding, rightPadding, bottom);
    }
}
