/*
 * Builds a channel-settings grid in code. The grid has a header row of channel names and then one
 * row for each property (Travel, Subtrims, Reverse), filled with fixed placeholder values. Tapping
 * a Travel or Subtrims value cell builds a new, screen-sized dialog and passes its controls to
 * ProcessChannelTab, with the tapped channel pre-selected. Tapping a Reverse cell for an Aux
 * channel starts ChannelSetUpActivity instead. The channel index comes from the cell's string tag
 * minus one. The host activity must implement OnTxParametersListener, which onAttach enforces, and
 * onButtonPressed forwards a Uri to it.
 */
package org.syridor.dx2e_programmer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import org.syridor.dx2e_programmer.controls.gauge.SpeedometerGauge;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link TxParameters.OnTxParametersListener} interface
 * to handle interaction events.
 * Use the {@link TxParameters#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TxParameters extends Fragment {
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private OnTxParametersListener mListener;

    Dialog channelSetupDialog;
    private SpeedometerGauge speedometer;
    private SpeedometerGauge rpmmeter;

    /**
     * Index 0 is the blank corner above the property-name column. Value cells in column j carry
     * tag j, so the click handlers subtract one to get channel indexes 0–4, which cover Steer
     * through Aux 3.
     */
    private String[] channels = {" ", "Steer", "Thr  ", "Aux 1 ", "Aux 2 ", "Aux 3 "};
    private String [] properties = {"Travel", "Subtrims", "Reverse"};
    public TxParameters() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment TxParameters.
     */
    public static TxParameters newInstance(String param1, String param2) {
        // The two strings travel in the arguments Bundle, and onCreate reads them back from it.
        TxParameters fragment = new TxParameters();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the empty constructor instead of
        // newInstance, so both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = 600;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard,container,false);
        LinearLayout layout = view.findViewById(R.id.activity_main);
        // Makes the dashboard's outer layout background fully transparent.
        layout.setBackgroundColor(Color.parseColor("#00000000"));
        TableLayout dashboardGrid = view.findViewById(R.id.dashboardGrid);
        TextView modelNameView = view.findViewById(R.id.modelName);
        prepareDashboard(dashboardGrid);
        return view;
    }

    /*
        This function prepares dashboard GUI
     */
    void prepareDashboard(final TableLayout dashboardGrid)
    {
        // set number of rows for table layout
        dashboardGrid.setWeightSum(properties.length+1);

        // create header row
        TableRow headerData = new TableRow(getContext());
        headerData.setGravity(Gravity.CENTER_HORIZONTAL);
        headerData.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
        // Builds the header cells: the corner cell gets the logo background and every channel cell
        // gets the gradient, with equal 5-pixel margins.
        for(int i = 0;i<channels.length;i++) {
            TextView tv=new TextView(getContext());
            tv.setGravity(Gravity.CENTER);
            if (i > 0)
            tv.setBackgroundResource(R.drawable.rx_gradient_bg);
            else if (i == 0)
                tv.setBackgroundResource(R.drawable.logo);
            TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.MATCH_PARENT);
            trlp.setMargins(5,5,5,5);
            tv.setLayoutParams(trlp);
            tv.setTextSize(15);
            tv.setText(channels[i]);
            tv.setTextColor(Color.WHITE);
            headerData.addView(tv);
        }
        dashboardGrid.addView(headerData);


        // Adds one weighted row for each property, with the property name in column 0 and one
        // value cell for each channel.
        for(int i=0;i<properties.length;i++) {

            //create horizontal row

            TableRow propData = new TableRow(getContext());
            propData.setGravity(Gravity.CENTER_HORIZONTAL);
            propData.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
                    TableLayout.LayoutParams.MATCH_PARENT, 1.0f));
            for (int j = 0; j < channels.length; j++) {
                TextView tv = new TextView(getContext());
                tv.setTextSize(18);
                TableRow.LayoutParams trlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT);
                trlp.setMargins(5, 5, 5, 5);
                tv.setLayoutParams(trlp);
                if (j == 0) {
                    tv.setGravity(Gravity.CENTER);
                    tv.setText(properties[i]);
                    tv.setBackgroundResource(R.drawable.spektrumgrdient);
                    tv.setTextColor(Color.WHITE);
                } else {
                    tv.setGravity(Gravity.CENTER);
                    tv.setBackgroundColor(getResources().getColor(R.color.drakgray));
                    tv.setTextColor(Color.rgb(255,255,255));
                    // Travel cells show "100 L / 100 R" in smaller text, and Subtrims cells show
                    // 0. In the Reverse row, Steer and Thr (columns 1–2) are blank on a darker
                    // background, while the Aux columns show "Nor".
                    if (i == 0) {
                        tv.setTextSize(13);
                        tv.setText("100 L\n" +
                                "100 R");
                    } else if (i == 1)
                        tv.setText("0");
                    else if (i == 2) {
                        if (j > 2)
                            tv.setText("Nor");
                        else {
                            tv.setText("");
                            tv.setBackgroundColor(getResources().getColor(R.color.blackgray));
                        }
                    }
                    // Only value cells get a tag. Label cells in column 0 have none, so parsing
                    // their null tag throws, and the handler catches and prints the exception
                    // without opening a dialog.
                    tv.setTag("" + j);
                }
                // In the Travel and Subtrims rows every cell, including the label, opens the
                // channel dialog. In the Reverse row only columns 3 and later get a listener,
                // which launches the settings activity.
                if (i != 2) {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int colidx = Integer.parseInt((String) v.getTag())-1;
                                if (colidx >=0) {
                                    // The dialog is rebuilt on every tap, so each
                                    // ProcessChannelTab wires up a freshly inflated view before
                                    // the dialog is shown.
                                    CreateChannelSetupDialog();
                                    new ProcessChannelTab(channelSetupDialog, colidx);
                                    channelSetupDialog.show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }
                else if (i == 2 && j > 2)
                {
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                int colidx = Integer.parseInt((String) v.getTag())-1;
                                if (colidx >=0) {
                                    // colidx here is 2–4, because only the Aux columns of the
                                    // Reverse row reach this handler.
                                    ChannelSetUpActivity.startChannelSetUpActivity(getActivity(), colidx, "settings");
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                }

                propData.addView(tv);
            }
            dashboardGrid.addView(propData);
        }
    }

    /**
     * Sizes the dialog to 95% of the display width and 85% of its height. For example, a 1920×1080
     * display gives offsets of 96 and 162, so the dialog is 1824×918. This must run before
     * ProcessChannelTab, which looks up every control inside channelSetupDialog.
     */
    public void CreateChannelSetupDialog() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        int sizeoffset = (int) (width * 0.05);
        int heightoffset = (int) (height * 0.15);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.width = width - sizeoffset;
        lp.height = height - heightoffset;
        channelSetupDialog = new Dialog(getActivity());

        final LayoutInflater inflater = (LayoutInflater) getActivity().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(R.layout.channelsettingtab, (ViewGroup) getActivity().findViewById(R.id.root_view));
        channelSetupDialog.setContentView(layout, lp);

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            // The listener is null before attach and after detach, so presses outside that window
            // are dropped.
            mListener.OnTxParametersListener(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement the interface fails at attach time, with the
            // activity's description in the exception message.
            mListener = (OnTxParametersListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    /**
     * Wires up the controls of one channel-setup dialog. Each control is found by a string tag,
     * and the tag minus a base gives its array index: channel buttons use 10–14, minus buttons
     * 100–102, plus buttons 200–202, seek bars 300–302 and value labels 400–402. The plus and
     * minus buttons step their matching seek bar by one, and each seek bar writes an offset value
     * into its matching label. The constructor ends by clicking the button for selectedChannel,
     * which must be 0–4, so the initial highlight and reverse-panel visibility match that channel.
     */
    public class ProcessChannelTab {

        Button channelButton[] = new Button[5];
        ImageButton minusButton[] = new ImageButton[3];
        ImageButton plusButton[] = new ImageButton[3];
        SeekBar seekBar[] = new SeekBar[3];
        TextView range[] = new TextView[3];
        CheckBox revButton , linkButton;
        Button resetButton;
        Dialog channelDialog;
        int selectedChannel;
        View reverseView;

        public ProcessChannelTab(Dialog _channelDialog, int _selectedChannel) {
            channelDialog = _channelDialog;
            selectedChannel = _selectedChannel;
            View buttonView = channelDialog.findViewById(R.id.buttonView);
            View controlView = channelDialog.findViewById(R.id.controlView);
            reverseView = channelDialog.findViewById(R.id.reverseView);
            for (int i = 0; i < channelButton.length; i++) {
                channelButton[i] = (Button) buttonView.findViewWithTag("" + (i + 10));
                channelButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Button tempBtn = (Button) v;
                        // Recovers the 0–4 button index from the tag. The chosen button is painted
                        // orange-red with white text and all the others grey with black text.
                        int selectedbutton = Integer.parseInt((String) tempBtn.getTag()) - 10;
                        for (int i = 0; i < channelButton.length; i++)
                            if (i == selectedbutton) {
                                channelButton[i].setBackgroundColor(Color.rgb(255, 69, 0));
                                channelButton[i].setTextColor(Color.rgb(255, 255, 255));
                            } else {
                                channelButton[i].setBackgroundColor(Color.GRAY);
                                channelButton[i].setTextColor(Color.rgb(0, 0, 0));
                            }
                        // Steer and throttle (0 and 1) hide the reverse panel, and the three Aux
                        // channels show it.
                        switch (selectedbutton){
                            case 0:
                            case 1:
                                reverseView.setVisibility(View.GONE);
                                break;
                            case 2:
                            case 3:
                            case 4:
                                reverseView.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }

            for (int i = 0; i < minusButton.length; i++) {
                minusButton[i] = (ImageButton) controlView.findViewWithTag("" + (i + 100));
                minusButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton tempBtn = (ImageButton) v;
                        int tag = Integer.parseInt((String) v.getTag());
                        tag -= 100;
                        // Decrement stops at 0, and the matching increment stops at the bar's max,
                        // so the buttons never push progress outside the bar's range.
                        int _progress = seekBar[tag].getProgress();
                        if(_progress > 0)
                        seekBar[tag].setProgress(_progress - 1);
                        Toast.makeText(getActivity(), "Minus", Toast.LENGTH_LONG).show();
                    }
                });
            }
            for (int i = 0; i < plusButton.length; i++) {
                plusButton[i] = (ImageButton) controlView.findViewWithTag("" + (i + 200));
                plusButton[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageButton tempBtn = (ImageButton) v;
                        int tag = Integer.parseInt((String) v.getTag());
                        tag -= 200;
                        int _progress = seekBar[tag].getProgress();
                        if (_progress < seekBar[tag].getMax())
                            seekBar[tag].setProgress(_progress + 1);
                        Toast.makeText(getActivity(), "Plus", Toast.LENGTH_LONG).show();
                    }
                });
            }

            for (int i = 0; i < seekBar.length; i++) {
                seekBar[i] = (SeekBar) controlView.findViewWithTag("" + (i + 300));
                seekBar[i].setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        int tag = Integer.parseInt((String) seekBar.getTag());
                        tag -= 300;
                        // Bars 0 and 1 display progress minus 150, and bar 2 displays progress
                        // minus 400, so progress 150 or 400 reads as 0. range[tag] is filled by
                        // the next loop, and this listener reads it only when progress later
                        // changes.
                        if(tag !=0 && tag != 1) {
                            int steerrate;
                            steerrate = seekBar.getProgress();
                            steerrate -= 400;
                            range[tag].setText("" + steerrate);
                        }
                        else
                        {
                            int steerrate;
                            steerrate = seekBar.getProgress();
                            steerrate -= 150;
                            range[tag].setText("" + steerrate);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });


            }
            for (int i = 0; i < range.length; i++) {
                range[i] = (TextView) controlView.findViewWithTag("" + (i + 400));
                range[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TextView tempBtn = (TextView) v;
                        Toast.makeText(getActivity(), "Range", Toast.LENGTH_LONG).show();
                    }
                });
            }
            revButton = channelDialog.findViewById(R.id.reverseButton);
            revButton.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                }
            });
            resetButton = channelDialog.findViewById(R.id.resetValues);
            resetButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reset values are the zero points of the offsets above, so every label
                    // reads 0 afterwards, and reverse is unchecked.
                    seekBar[0].setProgress(150);
                    seekBar[1].setProgress(150);
                    seekBar[2].setProgress(400);
                    revButton.setChecked(false);
                }
            });
            linkButton = channelDialog.findViewById(R.id.link);
            // Fires the selection handler for the channel that was tapped in the grid. An index
            // outside 0–4 would throw here.
            channelButton[selectedChannel].performClick();
        }


    }
    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener makes onButtonPressed do nothing once the fragment is detached.
        mListener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater.from(getActivity());
        // A configuration change is only announced with a short toast; the grid and any open
        // dialog are not rebuilt here.
        Toast.makeText(getActivity(), "Orientation Change", Toast.LENGTH_SHORT).show();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnTxParametersListener {
        /**
         * The host receives the Uri that onButtonPressed passes to it.
         */
        void OnTxParametersListener(Uri uri);
    }


}
