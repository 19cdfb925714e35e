/*
 * Builds the settings dialog for one channel, whose index arrives through the fragment arguments
 * and selects the title from ChannelNames. onCreateDialog inflates the layout and shows either a
 * fixed source label (channels 0 and 1) or a source spinner. It then wires two collapsible
 * sections. The subtrim slider spans 0 to 300 and is displayed centred on zero. The two travel
 * sliders can move together while keeping the offset captured when linking was switched on. Slider
 * values only update on-screen labels. On dismissal the host activity is notified if it implements
 * DialogInterface.OnDismissListener.
 */
package org.syridor.dx2e_programmer;

import android.animation.LayoutTransition;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

public class ChannelDialogFragment extends DialogFragment {

    private Context dialogContext;
    private SeekBar subtrimSeekBar;
    private SeekBar travelSeekBar1;
    private SeekBar travelSeekBar2;
    /**
     * Starts true, so the travel sliders move together until the link checkbox reports a change.
     */
    private boolean travelLinked = true;
    /**
     * Held as slider 1 minus slider 2; a linked slider 2 follows as slider 1 minus this value, and
     * slider 1 follows as slider 2 plus it.
     */
    private int travelLinkOffset = 0;
    /**
     * Becomes the subtrim slider's maximum, and half of it is the zero point; it is set to 300 in
     * onCreateDialog before the slider is configured.
     */
    private int subtrimRange = 0;
    private int channelNum = 0;
    private boolean dialogActive = false;
    private Switch reverseSwitch;


    /**
     * Indexed directly by channelNum, so an index outside 0 to 4 throws
     * ArrayIndexOutOfBoundsException when the title is set.
     */
    String[] ChannelNames = {"Steering", "Throttle", "Aux 1", "Aux 2", "Aux 3",};

    String[] AssignableNames = {"Inhibit", "Bind Button", "Knob A", "Knob B", "Knob C", "Switch A", "Switch B"};


    /**
     * Stores the index under the "channelNum" key that onCreateDialog reads back; fragment
     * arguments are kept when the framework recreates the fragment.
     */
    public static ChannelDialogFragment newInstance(int channelNum){
        ChannelDialogFragment fragment = new ChannelDialogFragment();

        Bundle args = new Bundle();
        args.putInt("channelNum", channelNum);
        fragment.setArguments(args);

        return fragment;
    }

        @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {


            // getArguments() is non-null only when the fragment was created through newInstance.
            channelNum = getArguments().getInt("channelNum");
            subtrimRange = 300;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.channelsettingsdialog, null);
            ((ViewGroup)dialogView).setLayoutTransition(new LayoutTransition());
            builder.setView(dialogView);

            builder.setTitle(ChannelNames[channelNum]);

            builder.setCancelable(true);
            // A null listener leaves the Done button with the AlertDialog default of just
            // dismissing the dialog.
            builder.setPositiveButton(R.string.done, null);

            final Dialog thisDialog = builder.create();
            thisDialog.setCanceledOnTouchOutside(true);


            dialogContext = builder.getContext();

            ((ViewGroup) dialogView.getRootView()).setLayoutTransition(null);

            //Assignable Sources
            final Spinner sourceSpinner = dialogView.findViewById(R.id.source_spinner);

            // Controls are not assignable for steering or throttle presently
            if (channelNum < 2) {
                // For channels 0 and 1 the source is the channel itself, shown as plain text in
                // place of the spinner.
                TextView sourceText  = dialogView.findViewById(R.id.source_text);
                sourceText.setText(ChannelNames[channelNum]);
                sourceText.setVisibility(View.VISIBLE);

                sourceSpinner.setVisibility(View.GONE);
            }
            else {

                TextView sourceText  = dialogView.findViewById(R.id.source_text);
                sourceSpinner.setVisibility(View.VISIBLE);
                sourceText.setVisibility(View.GONE);

                // Spinner entries come from AssignableNames; position 0, "Inhibit", is selected
                // initially.
                ArrayAdapter sourceAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, AssignableNames);
                sourceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                sourceSpinner.setAdapter(sourceAdapter);

                sourceSpinner.setSelection(0);

                sourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {

                    }

                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });

            }



            //Subtrim
            dialogView.findViewById(R.id.subtrim_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looking up from the root view searches the whole dialog window rather than only
                // the tapped header.
                View dialogRoot = v.getRootView();
                LinearLayout subTrimSliderParent = dialogRoot.findViewById(R.id.subtrim_slider_holder);
                if (subTrimSliderParent.getVisibility() == View.GONE) {
                    subTrimSliderParent.setVisibility(View.VISIBLE);
                    dialogRoot.requestLayout();
                } else {
                    subTrimSliderParent.setVisibility(View.GONE);
                    dialogRoot.requestLayout();
                }

            }
        });



            subtrimSeekBar = dialogView.findViewById(R.id.subtrim_seekbar);
            // Swaps the filled progress layer for a transparent one so that only the thumb shows,
            // which suits a slider centred on zero; this assumes the theme's progress drawable is
            // a LayerDrawable, otherwise the cast throws ClassCastException.
            LayerDrawable progressDrawable = (LayerDrawable) subtrimSeekBar.getProgressDrawable();
            ScaleDrawable progress = new ScaleDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)), Gravity.CENTER, 100, 100);
            progressDrawable.setDrawableByLayerId(android.R.id.progress, progress);
            subtrimSeekBar.setProgressDrawable(progressDrawable);
            subtrimSeekBar.setMax(subtrimRange);
            subtrimSeekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            TextView subtrimValue = dialogView.findViewById(R.id.subtrim_value);
                            // Maps 0..300 onto -150..150: progress 0 gives -150, 150 gives 0, 300
                            // gives 150. setProgress from the buttons also triggers this, so the
                            // label follows those changes too.
                            int subtrim = seekBar.getProgress() - subtrimRange / 2;
                            subtrimValue.setText(Integer.toString(subtrim));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });

            dialogView.findViewById(R.id.subtrim_zero_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Progress 150 displays as 0 through the mapping in onProgressChanged.
                            subtrimSeekBar.setProgress(subtrimRange / 2);
                        }
                    }
            );
            dialogView.findViewById(R.id.subtrim_minus_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // SeekBar clamps the result to 0..subtrimRange, so repeated presses
                            // stop at the ends.
                            subtrimSeekBar.incrementProgressBy(-1);
                        }
                    }
            );
            dialogView.findViewById(R.id.subtrim_minus_5_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subtrimSeekBar.incrementProgressBy(-5);
                        }
                    }
            );
            dialogView.findViewById(R.id.subtrim_plus_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subtrimSeekBar.incrementProgressBy(1);
                        }
                    }
            );
            dialogView.findViewById(R.id.subtrim_plus_5_button).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            subtrimSeekBar.incrementProgressBy(5);
                        }
                    }
            );

        //End subtrim


        //Travel Adjust
        dialogView.findViewById(R.id.travel_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View dialogRoot = v.getRootView();
                LinearLayout travelSlider1 = dialogRoot.findViewById(R.id.travel_seekbar_holder);
                if (travelSlider1.getVisibility() == View.GONE) {
                    travelSlider1.setVisibility(View.VISIBLE);
                    dialogRoot.requestLayout();
                } else {
                    travelSlider1.setVisibility(View.GONE);
                    dialogRoot.requestLayout();
                }

            }
        });


        CheckBox travelLink = dialogView.findViewById(R.id.travel_link);
        travelLink.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                travelLinked = isChecked;
                if (isChecked) {
                    travelLinkOffset = travelSeekBar1.getProgress()
                            - travelSeekBar2.getProgress();
                } else {
                    // Clearing the offset on unlink means relinking always recomputes it from the
                    // positions at that moment.
                    travelLinkOffset = 0;
                }
            }
        });


        travelSeekBar1 = dialogView.findViewById(R.id.travel_seekbar_1);
        travelSeekBar2 = dialogView.findViewById(R.id.travel_seekbar_2);
        travelSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView travelValue = dialogView.findViewById(R.id.travel_value1);
                travelValue.setText(Integer.toString(progress));
                if (travelLinked) {
                    // This setProgress fires slider 2's listener, which sets slider 1 to the value
                    // it already holds; SeekBar issues no callback for an unchanged value, so the
                    // exchange stops. If slider 2 is clamped at a limit, its listener moves slider
                    // 1 to that limit plus the offset instead.
                    travelSeekBar2.setProgress(progress - travelLinkOffset);
                }
                int servoTravel[] = {progress, travelSeekBar2.getProgress()};
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        travelSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                TextView travelValue = dialogView.findViewById(R.id.travel_value2);
                travelValue.setText(Integer.toString(progress));
                if (travelLinked) {
                    // The mirror of slider 1's rule; adding the offset back restores slider 1's
                    // original position in the pair.
                    travelSeekBar1.setProgress(progress + travelLinkOffset);
                }
                int servoTravel[] = {travelSeekBar1.getProgress(), progress};
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        dialogView.findViewById(R.id.travel_reset).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The offset is zeroed before either slider moves, so a linked slider 1 at
                        // 100 drives slider 2 to 100 - 0, matching the second call.
                        travelLinkOffset = 0;
                        travelSeekBar1.setProgress(100);
                        travelSeekBar2.setProgress(100);

                    }
                }
        );

        int servoTravel[] = {100, 50};
        // Computing the offset (50) before setting the sliders makes a linked slider 1 at 100
        // drive slider 2 to 50. The following setProgress(50) then causes no change.
        travelLinkOffset = servoTravel[0]
                - servoTravel[1];
        travelSeekBar1.setProgress(servoTravel[0]);
        travelSeekBar2.setProgress(servoTravel[1]);


            return thisDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void showThrottleRevWarningDialog(int channelNum, boolean isChecked, Switch reverseSwitch){
    }

    /**
     * super runs first so the fragment finishes its own dismissal before the activity is told.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        final Activity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }

}
