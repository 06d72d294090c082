/*
 * Shows a list of InfoItem specs in a RecyclerView, one row per item, inflated from the spec row
 * layout. Binding goes to PhoneSpecViewHolder, and the adapter tells it whether the row is the
 * final entry so that row's spacing can differ.
 */
package pl.fenroren.smartcare.ui.optimization.phonespec;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pl.fenroren.smartcare.ui.optimization.model.InfoItem;
import pl.plus.diagnosticapp.R;

public class PhoneSpecAdapter extends RecyclerView.Adapter<PhoneSpecViewHolder> {

    private List<InfoItem> specs;
    private LayoutInflater inflater;

    public PhoneSpecAdapter(Context context, List<InfoItem> specs) {
        this.specs = specs;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return specs.size();
    }

    @Override
    public void onBindViewHolder(PhoneSpecViewHolder holder, int position) {
        // Only the final row has position + 1 equal to the size; with 5 specs, position 4 is last.
        holder.bind(specs.get(position), specs.size() == position + 1);
    }

    @Override
    public PhoneSpecViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params but leaves
        // attaching the view to RecyclerView.
        View view = inflater.inflate(R.layout.item_phone_spec, parent, false);
        return new PhoneSpecViewHolder(view);
    }
}
