/*
 * Shows one list row per gallery and opens that gallery's screen when a row is tapped. GALLERIES
 * and TITLES are parallel arrays read by adapter position. The row count comes from GALLERIES
 * alone, so both arrays must keep the same order and length. For example, row 2 shows TITLES[2]
 * and starts GALLERIES[2], Gallery211880_Content.
 */
package melriren.anime.tattoos;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start screen: lists the galleries, and a tap opens one.
 */
public class Activity_000 extends AppCompatActivity {
    /**
     * Entry i here is the screen opened by the row labelled TITLES[i]; if TITLES were shorter,
     * onBindViewHolder would throw for the extra rows.
     */
    private static final Class<?>[] GALLERIES = {Gallery211878_Content.class, Gallery211879_Content.class,
            Gallery211880_Content.class, Gallery211881_Content.class, Gallery211882_Content.class,
            Gallery211883_Content.class};
    private static final int[] TITLES = {R.string.Gallery211878_activity_title, R.string.Gallery211879_activity_title,
            R.string.Gallery211880_activity_title, R.string.Gallery211881_activity_title,
            R.string.Gallery211882_activity_title, R.string.Gallery211883_activity_title};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_000);
        RecyclerView list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // The inflate call passes parent with false, so the RecyclerView's layout params
                // are applied without attaching the view; the RecyclerView attaches the row
                // itself.
                View item = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_1, parent, false);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(item) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(TITLES[position]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read when the row is tapped rather than taken from bind
                        // time, so a recycled holder opens the gallery it currently shows.
                        startActivity(new Intent(Activity_000.this, GALLERIES[holder.getAdapterPosition()]));
                    }
                });
            }

            @Override
            public int getItemCount() {
                return GALLERIES.length;
            }
        });
    }
}
