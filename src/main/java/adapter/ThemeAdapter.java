/*
 * Shows one cell per theme item in a RecyclerView, coloured with that theme's accent colour
 * resource. Only the cell whose theme id equals the selected theme given at construction shows the
 * selected text. A tap reports the cell's adapter position, not the theme, so the listener looks
 * the theme up in its own list.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rensalio.mediaplayer.R;

import java.util.List;

import model.ThemeItem;

/**
 * Theme cells in each theme's accent colour; the selected theme's cell is marked, and a tap is
 * passed to the listener.
 */
public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<ThemeItem> themes;
    /**
     * A theme id, compared with each item's getThemeId rather than with a position. Since it is
     * final, showing another selection takes a new adapter.
     */
    private final int selectedTheme;
    private final ThemeClickListener listener;

    public ThemeAdapter(List<ThemeItem> themes, int selectedTheme, ThemeClickListener listener) {
        this.themes = themes;
        this.selectedTheme = selectedTheme;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        TextView cell = (TextView) holder.itemView;
        ThemeItem theme = themes.get(position);
        cell.setBackgroundColor(ContextCompat.getColor(cell.getContext(), theme.getAccentColor()));
        // Other cells get an empty string, so a recycled cell that last showed the selected mark
        // is cleared.
        cell.setText(theme.getThemeId() == selectedTheme ? cell.getResources().getString(R.string.theme_selected) : "");
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured when the cell was bound.
                listener.onItemClick(view, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }
}
