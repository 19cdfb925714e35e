/*
 * Activity that lists the channels named in ChannelNames, one row per entry. Each row shows the
 * channel name on the left and AssignableNames[0] on the right. Tapping a row opens
 * ChannelDialogFragment for that row's position. The row position is used directly as the dialog's
 * channel index, so the two ChannelNames arrays must keep the same order and length.
 */
package org.syridor.dx2e_programmer;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ChannelSetup extends AppCompatActivity{

    String[] ChannelNames = {"Steering", "Throttle", "Aux 1", "Aux 2", "Aux 3",};

    String[] AssignableNames = {"Inhibit", "Bind Button", "Knob A", "Knob B", "Knob C", "Switch A", "Switch B"};

    /**
     * Holds the list adapter created in onCreate.
     */
    ChannelListAdapter channelAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_setup);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ListView channelListView = findViewById(R.id.port_listview);

            channelAdapter = new ChannelListAdapter();
            channelListView.setAdapter(channelAdapter);

        channelListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {

                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        final int channelNumber = position;
                        // The list position doubles as the channel index, which newInstance stores
                        // in the fragment arguments.
                        DialogFragment settingsDialog = ChannelDialogFragment.newInstance(channelNumber);
                        // Uses the framework FragmentManager because ChannelDialogFragment extends
                        // android.app.DialogFragment, not the support-library class.
                        settingsDialog.show(getFragmentManager(), "Tag");
                    }
                });


    }


    private class ChannelListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows ChannelNames, so every position is a valid index into it.
            return ChannelNames.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed; getView unboxes it as the index into ChannelNames.
            return Integer.valueOf(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int itemPos = (Integer) getItem(position);
            TextView channelLabel;
            TextView assignedLabel;
            LinearLayout rootView;
            // A null convertView means no row is available for reuse, so a new one is inflated;
            // otherwise the recycled row is relabelled.
            if (convertView == null) {
                rootView = (LinearLayout) getLayoutInflater().inflate(R.layout.simple_text_listview_item, parent, false);
            }
            else {
                rootView = (LinearLayout) convertView;
            }

                channelLabel = rootView.findViewById(R.id.left_label);
                assignedLabel = rootView.findViewById(R.id.right_label);

                channelLabel.setText(ChannelNames[(itemPos)]);
                // Every row shows the first assignable entry, "Inhibit", whatever the channel.
                assignedLabel.setText(AssignableNames[0]);


            return rootView;
        }
    }
}
