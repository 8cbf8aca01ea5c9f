/*
 * Runs the main screen of a mind-map editor. It loads the map text from a private file into the
 * Maze view, wires two rows of toggle buttons to editing dialogs, and turns raw touches into
 * panning, pinch zoom, node selection, moving, rotating and resizing. Most edits change the
 * selected entry of mazeview.list, call update_content so mazeview.content is regenerated, and
 * then write that text back to the same private file. The mode field and the branch flag are
 * shared between the two sets of button handlers, which set them, and onTouchEvent, which reads
 * them. A banner is set up alongside, together with a rewarded video ad and a cover button whose
 * visibility depends on a day stored in dates.txt.
 */
package com.elsalin.mindmap7plus;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.InputType;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements the gesture-listener interface so the activity itself can be passed to the
 * GestureDetector built in onCreate. The six callbacks near the end of the class return false or
 * do nothing, so the real touch handling lives in onTouchEvent.
 */
public class MainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener{
    Maze mazeview;
    /**
     * The move, rotate and zoom buttons of the second menu write this field, and pressing the
     * already active one again returns it to 0. The colour, content, add, remove and type buttons
     * reset it to 0. onTouchEvent switches on it, and its case for 1 does nothing.
     */
    int mode; //0:view 2:move 3:rotate 4:zoom
    /**
     * Holds pointer 0's coordinates from the previous touch event. They are updated at the end of
     * every onTouchEvent call, so a drag in view mode pans by the difference between consecutive
     * events.
     */
    private float previousX = 0, previousY = 0;
    /**
     * Holds the map zoom captured when a second finger goes down. Each pinch move scales from this
     * starting value rather than compounding on the previous frame.
     */
    float zoom;
    /**
     * Holds the finger spacing at the start of a pinch. The value -1 means no pinch has begun;
     * ACTION_DOWN sets it, and the move handling reads it to choose panning over zooming.
     */
    private float distance;
    GestureDetector detector;
    private RewardedVideoAd AdMobrewardedVideoAd;
    /**
     * The save button passes this code to requestPermissions, and onRequestPermissionsResult
     * compares against it to recognise the answer.
     */
    int WRITE_EXTERNAL_STORAGE_REQUEST_CODE=123;
    /**
     * When true, move, rotate and zoom gestures go through the node's add_xy, set_angle and
     * set_radius instead of assigning x, y, angle or radius directly. The branch button toggles
     * it, and the button shows highlighted while it is on.
     */
    boolean branch=false;
    /**
     * Holds the toast last shown by showToast, so the next message can cancel it before appearing.
     */
    Toast m_currentToast;

    //點選禁止
    public boolean ad_can_click(){
        // Returns whether the current time is past the day stored in dates.txt. The stored
        // yyyy_MM_dd string parses to midnight at the start of that day, so once a click has
        // stored the following day, the method returns false until that midnight passes. If the
        // file cannot be read, the exception is printed and parsing the unchanged string fails, so
        // the method falls through to returning true. Any text that fails to parse also ends in
        // true.
        Date currentTime = new Date(System.currentTimeMillis());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
        String date_string="";
        try {
            date_string=loadFile("dates.txt");
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            return currentTime.after(formatter.parse(date_string));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Builds the screen in a fixed order: layout, portrait lock and pan mode, the banner with its
     * cover button, the eight first-menu buttons, the map loaded from storage, the twelve
     * second-menu buttons, then the gesture detector and ads. The two click listeners are fields,
     * so their initialisers have already run and they can be attached here.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //豎屏
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);    //鍵盤出現時平移畫面

        //廣告按鈕
        final Button adp=findViewById(R.id.adProtect);

        //admob banner
        final AdView mAdView = findViewById(R.id.adView);
        // Requests the banner as soon as its view is found. The listener set below reacts to the
        // load and to clicks.
        mAdView.loadAd(new AdRequest.Builder().build());
        // Runs on every layout pass of the banner, not just once. Whenever the banner measures
        // under 100 pixels tall, for example before an ad has filled it, its height is forced to
        // 100.
        mAdView.getViewTreeObserver().addOnGlobalLayoutListener
        (
            new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    //若廣告未載入
                    if (mAdView.getHeight() < 100)
                    {
                        ViewGroup.LayoutParams params = mAdView.getLayoutParams();
                        params.height = 100;
                        mAdView.setLayoutParams(params);
                    }
                }
            }
        );
        // Drives the adProtect cover button. The cover is sized to match the loaded banner and is
        // shown or hidden according to the day stored in dates.txt.
        mAdView.setAdListener
        (
            new AdListener()
            {
                @Override
                public void onAdLoaded()
                {
                    //廣告按鈕之尺寸
                    ViewGroup.LayoutParams params = adp.getLayoutParams();
                    // Copies the banner's current size onto the cover so the two overlap exactly.
                    // The cover is then hidden by default and shown again only when ad_can_click
                    // reports that the stored day has not yet begun.
                    params.width = mAdView.getWidth();
                    params.height = mAdView.getHeight();
                    adp.setLayoutParams(params);

                    //預設
                    adp.setVisibility(View.GONE);

                    //若時間過快
                    if(!ad_can_click())adp.setVisibility(View.VISIBLE);
                }
                // Runs when a banner click takes the user out of the app. The cover is shown at
                // once and the next day's date is stored, so later onAdLoaded calls keep the cover
                // visible until that day starts.
                @Override
                public void onAdLeftApplication()
                {
                    //顯示廣告按鈕
                    adp.setVisibility(View.VISIBLE);

                    //記錄明日日期
                    Calendar cal = Calendar.getInstance();
                    // Calendar.add rolls the month and year over as needed, so the last day of a
                    // month yields the first day of the next.
                    cal.add(Calendar.DATE, 1);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy_MM_dd");
                    try {
                        // Written with the same yyyy_MM_dd pattern that ad_can_click parses. A
                        // failed write is only printed, and the previously stored day remains.
                        saveFile("dates.txt", formatter.format(cal.getTime()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        );

        //ToggleButton first menu
        for(int i=1000;i<1000+8;i++)
        {
            // Each id is looked up by name, so the layout must define toggleButton1000 through
            // toggleButton1007. A missing name gives resource id 0 and a null button here.
            ToggleButton button = findViewById(getResources().getIdentifier("toggleButton"+i, "id", getPackageName()));
            button.setOnClickListener(button_handler);
            switch (i){
                case 1000:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_edit));
                    // Setting the on and off texts to the current label keeps the caption fixed
                    // when the toggle changes state. Each handler case also unchecks its button,
                    // so these toggles behave as plain push buttons.
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1001:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_return));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1002:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_view));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1003:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_view));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1004:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_template));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1005:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_save));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1006:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_help));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1007:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_config));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                default:
                    break;
            }
        }

        //View 快取
        mazeview = findViewById(R.id.maze);

        //初始化資料
        try {
            // On the first run the private file does not exist, so openFileInput throws and the
            // bundled example string is used instead. Nothing is written here; the file is first
            // written by a later save.
            mazeview.content=loadFile("心智圖.txt");
        } catch (IOException e) {
            mazeview.content=getResources().getString(R.string.example);
            e.printStackTrace();
        }
        // initial_all runs after content has been set. The edit, reset and template actions follow
        // the same content-then-initial_all order.
        mazeview.initial_all();
        mazeview.postInvalidate();

        //ToggleButton second menu
        for(int i=0;i<12;i++)
        {
            // Uses the same lookup rule as the first menu, so toggleButton0 through toggleButton11
            // must exist. These buttons act on the selected node and on the interaction mode.
            ToggleButton button = findViewById(getResources().getIdentifier("toggleButton"+i, "id", getPackageName()));
            button.setOnClickListener(button_handler2);
            switch (i){
                case 0:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_previous));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 1:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_next));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 2:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_move));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 3:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_rotate));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 4:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_zoom));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 5:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_color));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 6:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_content));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 7:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_add));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 8:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_remove));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 9:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_type));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 10:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_branch));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                case 11:
                    button.setVisibility(View.VISIBLE);
                    button.setText(getResources().getString(R.string.s_view));
                    button.setTextOn(button.getText());
                    button.setTextOff(button.getText());
                    button.setTextSize(10);
                    break;
                default:
                    break;
            }
        }

        // The activity is passed as its own listener, which is why the class implements
        // GestureDetector.OnGestureListener.
        detector = new GestureDetector(this, this);

        // Use an activity context to get the rewarded video instance.
        MobileAds.initialize(this);
        // MobileAds.initialize runs before the rewarded ad is requested.
        loadRewardedVideoAd();
    }

    /**
     * Obtains the rewarded video instance, attaches a listener whose callbacks are all empty, and
     * starts one load. Within this class it is called only from onCreate, so the ad is requested
     * once per activity creation.
     */
    void loadRewardedVideoAd() {
        AdMobrewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        AdMobrewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }

            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }
        });

        // The first argument is the ad unit id. The load runs asynchronously, and isLoaded in
        // showRewardedVideoAd reports when it has finished.
        AdMobrewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build());
    }
    /**
     * Shows the rewarded ad only once a load has completed; otherwise the call does nothing.
     * Callers such as the view and template buttons therefore carry on without waiting.
     */
    public void showRewardedVideoAd() {
        if (AdMobrewardedVideoAd.isLoaded()) {
            AdMobrewardedVideoAd.show();
        }
    }

    //first menu control
    private View.OnClickListener button_handler = new View.OnClickListener() {
        // Handles the first menu. Each named case starts by unchecking its button, so the toggle
        // does not stay on.
        @Override
        public void onClick(View v) {

            // The clicked view is looked up again by id to get it as a ToggleButton. The bounce
            // starts before the action, so it plays even when a dialog opens.
            ToggleButton button = findViewById(v.getId());
            //bounce animation
            toggleButtonAnimation(button);
            switch (v.getId()) {
                case R.id.toggleButton1000: {
                    button.setChecked(false);

                    final AlertDialog.Builder building = new AlertDialog.Builder(MainActivity.this);
                    building.setTitle(getResources().getString(R.string.edit));
                    building.setMessage(getResources().getString(R.string.content));

                    LinearLayout ll = new LinearLayout(MainActivity.this);
                    ll.setOrientation(LinearLayout.VERTICAL);

                    // The edit box is prefilled with the whole map text. The Done button is added
                    // before it, so it sits above the text in the vertical layout.
                    final EditText input = new EditText(MainActivity.this);
                    input.setText(mazeview.content);
                    input.setSingleLine(false);
                    input.setTextSize(10);
                    // The hint shows one node per line with fields separated by ::, and each child
                    // indented one space deeper than its parent line.
                    input.setHint("root::color::x::y::angle::size::type\n child0::color::x::y::angle::size::type\n  child0.0::color::x::y::angle::size::type\n  child0.1::color::x::y::angle::size::type\n child1::color::x::y::angle::size::type\n  child1.0::color::x::y::angle::size::type\n  child1.1::color::x::y::angle::size::type");
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                    final Button bsure=new Button(MainActivity.this);
                    bsure.setText(getResources().getString(R.string.done));
                    ll.addView(bsure);
                    ll.addView(input);

                    building.setView(ll);

                    // The dialog is created before the Done listener is attached, because the
                    // listener dismisses this exact instance. Closing the dialog any other way
                    // leaves the map unchanged.
                    final AlertDialog dialog=building.create();
                    bsure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The typed text replaces the map wholesale. It is rebuilt with
                            // initial_all, then saved, then a success toast is shown.
                            mazeview.content=input.getText().toString();
                            mazeview.initial_all();
                            try {
                                saveFile("心智圖.txt", mazeview.content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showToast(getResources().getString(R.string.success));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();

                    break;
                }
                case R.id.toggleButton1001:
                    // Reset clears the pan offsets and passes the root its own current coordinates
                    // through update_xy. It then regenerates the text from the root with
                    // print_cont starting from an empty prefix, rebuilds from that text and saves
                    // it.
                    button.setChecked(false);

                    //auto reset paint
                    mazeview.shift_x = 0;
                    mazeview.shift_y = 0;
                    mazeview.root.update_xy(mazeview.root.x, mazeview.root.y);
                    mazeview.content = mazeview.root.print_cont("");
                    mazeview.initial_all();
                    try {
                        saveFile("心智圖.txt", mazeview.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast(getResources().getString(R.string.success));
                    break;
                case R.id.toggleButton1002:
                    button.setChecked(false);
                    // Both view buttons in the first menu only offer the rewarded ad.
                    showRewardedVideoAd();
                    break;
                case R.id.toggleButton1003:
                    button.setChecked(false);
                    showRewardedVideoAd();
                    break;
                case R.id.toggleButton1004:
                    button.setChecked(false);
                    // Builds the template dialog: two colour buttons stacked above a 3 by 2 grid
                    // of picture buttons, with each cell weighted equally.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle(getResources().getString(R.string.template));

                    List<Button> buttonsListViews = new ArrayList<Button>();

                    LinearLayout layout = new LinearLayout(MainActivity.this);
                    LinearLayout.LayoutParams paramLayout=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    layout.setOrientation(LinearLayout.VERTICAL);

                    Button btn1 = new Button(MainActivity.this);
                    btn1.setText(getResources().getString(R.string.rand_color));
                    layout.addView(btn1);

                    Button btn2 = new Button(MainActivity.this);
                    btn2.setText(getResources().getString(R.string.rand_all_color));
                    layout.addView(btn2);

                    for (int i = 0; i < 3; i++) {
                        LinearLayout layout2=new LinearLayout(MainActivity.this);
                        layout2.setOrientation(LinearLayout.HORIZONTAL);
                        layout2.setLayoutParams(paramLayout);
                        for (int j = 0; j < 2; j++ ) {
                            Button btn = new Button(MainActivity.this);
                            // The grid position becomes a view id from 0 to 5; for example, row 2
                            // column 1 gives 2*2+1 = 5. That id selects the drawable named mindmap
                            // plus id+1, here mindmap6, and the click handler reads the id back.
                            int index = i* 2 + j;
                            btn.setId(index);
                            int ResourceId = getResources().getIdentifier("mindmap"+(index+1), "drawable", getPackageName());
                            btn.setBackgroundResource(ResourceId);
                            btn.setLayoutParams(paramLayout);
                            btn.setScaleX(0.9f);
                            btn.setScaleY(0.9f);
                            buttonsListViews.add(btn);
                            layout2.addView(btn);
                        }
                        layout.addView(layout2);
                    }
                    builder.setView(layout);
                    // The dialog is created before the grid listeners are attached so that they
                    // can dismiss it.
                    final AlertDialog dialog = builder.create();

                    for(int i=0;i<3;i++)for(int j=0;j<2;j++){
                        // The lookup index i*2+j matches the index used when the buttons were
                        // added, so each listener lands on the button of its own cell.
                        buttonsListViews.get(i*2+j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A template click first offers the rewarded ad, then passes the
                                // id plus one (1 to 6) to use_template. It finishes with the same
                                // reset, rebuild and save sequence as the reset button.
                                showRewardedVideoAd();
                                mazeview.use_template(v.getId()+1);
                                //auto reset paint
                                mazeview.shift_x = 0;
                                mazeview.shift_y = 0;
                                mazeview.root.update_xy(mazeview.root.x, mazeview.root.y);
                                mazeview.content = mazeview.root.print_cont("");
                                mazeview.initial_all();
                                try {
                                    saveFile("心智圖.txt", mazeview.content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showToast(getResources().getString(R.string.success));
                                dialog.dismiss();
                            }
                        });
                    }
                    // btn1 calls rand_color and btn2 calls rand_all_color. Both then redraw,
                    // regenerate the text with update_content, save it and close the dialog.
                    btn1.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            mazeview.rand_color();

                            mazeview.postInvalidate();
                            try {
                                mazeview.update_content();
                                saveFile("心智圖.txt", mazeview.content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showToast(getResources().getString(R.string.success));
                            dialog.dismiss();
                        }
                    });
                    btn2.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            mazeview.rand_all_color();

                            mazeview.postInvalidate();
                            try {
                                mazeview.update_content();
                                saveFile("心智圖.txt", mazeview.content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showToast(getResources().getString(R.string.success));
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // The window size is applied after show(), once the dialog window exists.
                    // Width is 95% of the map view's width and height equals the view's height, so
                    // a 1000 by 1600 view gives 950 by 1600.
                    dialog.getWindow().setLayout((int) (mazeview.getWidth()*0.95),mazeview.getHeight());

                    break;
                case R.id.toggleButton1005:
                    button.setChecked(false);

                    //check runtime permissions
                    if(ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
                    {
                        // Without write permission the background dialog is not shown here. The
                        // answer to the request arrives in onRequestPermissionsResult, which shows
                        // the same dialog when permission is granted.
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    }
                    else
                    {
                        // Background choice dialog. Each button passes its colour to the view's
                        // save_paint and then calls this activity's save_paint, which writes
                        // mazeview.vBitmap. The file therefore holds whatever vBitmap contains
                        // after the view call.
                        final AlertDialog.Builder building5 = new AlertDialog.Builder(MainActivity.this);
                        building5.setTitle(getResources().getString(R.string.background));

                        building5.setNeutralButton(getResources().getString(R.string.trans), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mazeview.save_paint(Color.TRANSPARENT);
                                save_paint();
                            }
                        });

                        building5.setPositiveButton(getResources().getString(R.string.black), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mazeview.save_paint(Color.BLACK);
                                save_paint();
                            }
                        });

                        building5.setNegativeButton(getResources().getString(R.string.white), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mazeview.save_paint(Color.WHITE);
                                save_paint();
                            }
                        });
                        building5.show();
                    }

                    break;
                case R.id.toggleButton1006:
                    //dialog readme contact
                    button.setChecked(false);

                    // The manual and contact texts are joined with a dashed separator. Linkify
                    // then turns any web addresses, emails or phone numbers it finds into link
                    // spans.
                    final SpannableString msg = new SpannableString("\n" + getResources().getString(R.string.manual) +
                            "\n\n----------------------------------------\n\n" + getResources().getString(R.string.letter));
                    Linkify.addLinks(msg, Linkify.ALL);
                    final AlertDialog dialog_manual = new AlertDialog.Builder(MainActivity.this)
                            .setTitle(getResources().getString(R.string.readme))
                            .setPositiveButton(android.R.string.yes, null)
                            .setMessage(msg)
                            .create();
                    // The message TextView exists once the dialog has been shown, so the movement
                    // method is set afterwards. Without it the link spans would display but not
                    // respond to taps.
                    dialog_manual.show();
                    ((TextView) dialog_manual.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());

                    break;
                case R.id.toggleButton1007:
                    // The config button only unchecks itself and bounces.
                    button.setChecked(false);
                    break;
                default:
                    break;
            }
        }
    };

    //second menu control
    private View.OnClickListener button_handler2 = new View.OnClickListener() {
        // Handles the second menu. After the switch, a shared tail repaints all twelve buttons to
        // reflect the current mode and branch flag.
        @Override
        public void onClick(View v) {

            ToggleButton button = findViewById(v.getId());
            //bounce animation
            toggleButtonAnimation(button);

            switch (v.getId()) {
                case R.id.toggleButton0:
                    button.setChecked(false);
                    // Moves to the previous node with wrap-around: with 5 nodes and select at 0,
                    // select becomes -1 and then 4.
                    mazeview.select--;
                    if(mazeview.select<0)mazeview.select=mazeview.list.size()-1;
                    mazeview.postInvalidate();
                    break;
                case R.id.toggleButton1:
                    button.setChecked(false);
                    // Moves to the next node with wrap-around: with 5 nodes and select at 4,
                    // select becomes 5, exceeds 4, and returns to 0.
                    mazeview.select++;
                    if(mazeview.select>mazeview.list.size()-1)mazeview.select=0;
                    mazeview.postInvalidate();
                    break;
                case R.id.toggleButton2:
                    button.setChecked(false);
                    // Pressing move, rotate or zoom selects that mode. Pressing the already active
                    // one returns to view mode 0.
                    if(mode!=2)mode=2;
                    else mode=0;
                    break;
                case R.id.toggleButton3:
                    button.setChecked(false);
                    if(mode!=3)mode=3;
                    else mode=0;
                    break;
                case R.id.toggleButton4:
                    button.setChecked(false);
                    if(mode!=4)mode=4;
                    else mode=0;
                    break;
                case R.id.toggleButton5:
                    button.setChecked(false);
                    // Switches to view mode, so the tail loop clears any move, rotate or zoom
                    // highlight.
                    mode=0;

                    final AlertDialog.Builder building2 = new AlertDialog.Builder(MainActivity.this);
                    List<Button> buttonsListView = new ArrayList<Button>();

                    TextView label2 = new TextView(MainActivity.this);
                    label2.setText(getResources().getString(R.string.select1));
                    label2.setTextSize(20);
                    label2.setTextColor(Color.BLACK);

                    TextView label = new TextView(MainActivity.this);
                    label.setText(getResources().getString(R.string.select2));
                    label.setTextSize(20);
                    label.setTextColor(Color.BLACK);

                    // The seek bar edits the top byte of the packed colour, from 0 to 255. It
                    // starts at the selected node's colour divided by 256 three times.
                    final SeekBar  seekBar=new SeekBar(MainActivity.this);
                    seekBar.setMax(255);
                    seekBar.setProgress((int)(mazeview.list.get(mazeview.select).color/256/256/256));

                    LinearLayout ll3 = new LinearLayout(MainActivity.this);
                    LinearLayout.LayoutParams paramLayout2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    ll3.setOrientation(LinearLayout.VERTICAL);
                    ll3.addView(label2);
                    // Builds 64 palette buttons in 8 rows of 8. Each id from 0 to 63 is split into
                    // three base-4 digits, and each digit is scaled by 85, giving the levels 0,
                    // 85, 170 and 255 per channel.
                    for (int i = 0; i < 8; i++) {
                        LinearLayout ll4=new LinearLayout(MainActivity.this);
                        ll4.setOrientation(LinearLayout.HORIZONTAL);
                        ll4.setLayoutParams(paramLayout2);
                        for (int j = 0; j < 8; j++ ){
                            Button btn = new Button(MainActivity.this);
                            int index=i*8+j;
                            btn.setId(index);
                            // For id 27: red is 27/16 = 1, giving 85; green is 27/4%4 = 2, giving
                            // 170; blue is 27%4 = 3, giving 255. The button therefore shows
                            // #55aaff.
                            int R_val = index/4/4*85;
                            int G_val = index/4%4*85;
                            int B_val = index%4%4*85;

                            btn.setBackgroundColor(Color.parseColor(String.format("#%02x%02x%02x", R_val, G_val, B_val)));
                            btn.setLayoutParams(paramLayout2);
                            buttonsListView.add(btn);
                            ll4.addView(btn);
                        }
                        ll3.addView(ll4);
                    }
                    ll3.addView(label);
                    ll3.addView(seekBar);
                    building2.setView(ll3);

                    final AlertDialog dialog1=building2.create();
                    for(int i=0;i<8;i++)for(int j=0;j<8;j++){
                        buttonsListView.get(i*8+j).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Keeps the selected node's top byte by dividing by 256 three
                                // times and multiplying back, which drops the lower 24 bits. It
                                // then adds the palette colour rebuilt from the button id with the
                                // same base-4 rule; id 27 adds 85*65536 + 170*256 + 255.
                                long color=mazeview.list.get(mazeview.select).color/256/256/256*256*256*256;
                                color+=v.getId()/4/4*85*256*256+v.getId()/4%4*85*256+v.getId()%4%4*85;
                                mazeview.list.get(mazeview.select).color=color;
                                mazeview.postInvalidate();
                                try {
                                    mazeview.update_content();
                                    saveFile("心智圖.txt", mazeview.content);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog1.dismiss();
                            }
                        });
                    }


                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Replaces only the top byte. The modulo keeps the lower 24 bits, and
                            // progress is shifted up with long arithmetic because 255*256*256*256
                            // exceeds the int range.
                            long color=progress*256L*256L*256L+mazeview.list.get(mazeview.select).color%(256*256*256);
                            mazeview.list.get(mazeview.select).color=color;
                            mazeview.postInvalidate();
                            try {
                                mazeview.update_content();
                                saveFile("心智圖.txt", mazeview.content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                            // Releasing the thumb closes the dialog. Every progress change before
                            // that point has already been saved.
                            dialog1.dismiss();
                        }
                    });

                    dialog1.show();


                    break;
                case R.id.toggleButton6:
                    button.setChecked(false);
                    mode=0;

                    // Builds the content dialog from R.layout.dialog, which must contain every
                    // text_ and edit_ id used below. Each field is prefilled from the selected
                    // node.
                    final Dialog dialog7 = new Dialog(MainActivity.this);
                    dialog7.setContentView(R.layout.dialog);

                    TextView label_z=dialog7.findViewById(R.id.text_z);
                    label_z.setText(getResources().getString(R.string.text_z));
                    label_z.setTextSize(20);
                    label_z.setTextColor(Color.BLACK);

                    TextView label_x=dialog7.findViewById(R.id.text_x);
                    label_x.setText(getResources().getString(R.string.text_x));
                    final EditText edit_x=dialog7.findViewById(R.id.edit_x);
                    edit_x.setText(""+mazeview.list.get(mazeview.select).x);

                    TextView label_y=dialog7.findViewById(R.id.text_y);
                    label_y.setText(getResources().getString(R.string.text_y));
                    final EditText edit_y=dialog7.findViewById(R.id.edit_y);
                    edit_y.setText(""+mazeview.list.get(mazeview.select).y);

                    TextView label_a=dialog7.findViewById(R.id.text_a);
                    label_a.setText(getResources().getString(R.string.text_a));
                    final EditText edit_a=dialog7.findViewById(R.id.edit_a);
                    // The packed colour is shown split into its four bytes. Alpha is the value
                    // divided by 256 three times, modulo 256; red divides by 256 twice and green
                    // once, each modulo 256; blue is the value modulo 256.
                    edit_a.setText(""+(mazeview.list.get(mazeview.select).color/256/256/256%256));
                    edit_a.setHint("0~255");

                    TextView label_r=dialog7.findViewById(R.id.text_r);
                    label_r.setText(getResources().getString(R.string.text_r));
                    final EditText edit_r=dialog7.findViewById(R.id.edit_r);
                    edit_r.setText(""+(mazeview.list.get(mazeview.select).color/256/256%256));
                    edit_r.setHint("0~255");

                    TextView label_g=dialog7.findViewById(R.id.text_g);
                    label_g.setText(getResources().getString(R.string.text_g));
                    final EditText edit_g=dialog7.findViewById(R.id.edit_g);
                    edit_g.setText(""+(mazeview.list.get(mazeview.select).color/256%256));
                    edit_g.setHint("0~255");

                    TextView label_b=dialog7.findViewById(R.id.text_b);
                    label_b.setText(getResources().getString(R.string.text_b));
                    final EditText edit_b=dialog7.findViewById(R.id.edit_b);
                    edit_b.setText(""+(mazeview.list.get(mazeview.select).color%256));
                    edit_b.setHint("0~255");

                    TextView label_s=dialog7.findViewById(R.id.text_s);
                    label_s.setText(getResources().getString(R.string.text_s));
                    final EditText edit_s=dialog7.findViewById(R.id.edit_s);
                    edit_s.setText(""+mazeview.list.get(mazeview.select).radius);
                    edit_s.setHint("1~");

                    TextView label_e=dialog7.findViewById(R.id.text_e);
                    label_e.setText(getResources().getString(R.string.text_e));
                    final EditText edit_e=dialog7.findViewById(R.id.edit_e);
                    edit_e.setText(""+mazeview.list.get(mazeview.select).angle);

                    TextView label_t=dialog7.findViewById(R.id.text_t);
                    label_t.setText(getResources().getString(R.string.text_t));
                    final EditText edit_t=dialog7.findViewById(R.id.edit_t);
                    edit_t.setText(""+(mazeview.list.get(mazeview.select).type+mazeview.list.get(mazeview.select).line*100+mazeview.list.get(mazeview.select).stroke*100*100));
                    edit_t.setHint("0~");

                    TextView label_c=dialog7.findViewById(R.id.text_c);
                    label_c.setText(getResources().getString(R.string.text_c));
                    final EditText edit_c=dialog7.findViewById(R.id.edit_c);
                    edit_c.setText(mazeview.list.get(mazeview.select).content);


                    Button bsure7=dialog7.findViewById(R.id.button_y);
                    bsure7.setText(getResources().getString(R.string.yes));
                    Button bcancel7=dialog7.findViewById(R.id.button_n);
                    bcancel7.setText(getResources().getString(R.string.no));

                    bsure7.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String x=edit_x.getText().toString();
                            String y=edit_y.getText().toString();
                            String a=edit_a.getText().toString();
                            String r=edit_r.getText().toString();
                            String g=edit_g.getText().toString();
                            String b=edit_b.getText().toString();
                            String s=edit_s.getText().toString();
                            String e=edit_e.getText().toString();
                            String t=edit_t.getText().toString();
                            String c=edit_c.getText().toString();

                            // Any empty field, including the text, stops the save with a toast and
                            // leaves the dialog open.
                            if(x.equals("")||y.equals("")||a.equals("")||r.equals("")||g.equals("")||b.equals("")||s.equals("")||e.equals("")||t.equals("")||c.equals("")){
                                showToast(getResources().getString(R.string.no_blank));
                                return;
                            }

                            // A non-numeric field makes parseInt throw into the catch below
                            // before any field is written. The dialog then closes with no toast.
                            try{
                                int nx=Integer.parseInt(x), ny=Integer.parseInt(y), ne=Integer.parseInt(e);
                                // Each check parses its string again. Accepted values are each
                                // colour byte from 0 to 255, a size of at least 0, and a packed
                                // type whose parts are t%100 in 0..4, t/100%100 in 0..8 and
                                // t/10000 in 0..3. So 30204 passes as 4, 2 and 3, while 30904
                                // fails because its middle part is 9.
                                if(Integer.parseInt(a)>=0&&Integer.parseInt(a)<=255
                                        &&Integer.parseInt(r)>=0&&Integer.parseInt(r)<=255
                                        &&Integer.parseInt(g)>=0&&Integer.parseInt(g)<=255
                                        &&Integer.parseInt(b)>=0&&Integer.parseInt(b)<=255
                                        &&Integer.parseInt(s)>=0
                                        &&Integer.parseInt(t)%100%100>=0&&Integer.parseInt(t)%100%100<=4
                                        &&Integer.parseInt(t)/100%100>=0&&Integer.parseInt(t)/100%100<=8
                                        &&Integer.parseInt(t)/100/100>=0&&Integer.parseInt(t)/100/100<=3){

                                    mazeview.list.get(mazeview.select).x=nx;
                                    mazeview.list.get(mazeview.select).y=ny;
                                    // Built with long factors so that an alpha of 255 does not
                                    // overflow: 255*256*256*256 is 4278190080, which is above the
                                    // largest int.
                                    mazeview.list.get(mazeview.select).color=Integer.parseInt(a)*256L*256L*256L+Integer.parseInt(r)*256L*256L+Integer.parseInt(g)*256L+Integer.parseInt(b);
                                    mazeview.list.get(mazeview.select).radius=Integer.parseInt(s);
                                    mazeview.list.get(mazeview.select).angle=ne;
                                    mazeview.list.get(mazeview.select).type=Integer.parseInt(t)%100%100;    //branch drawing algorithm
                                    mazeview.list.get(mazeview.select).line=Integer.parseInt(t)/100%100;    //branch line algorithm
                                    mazeview.list.get(mazeview.select).stroke=Integer.parseInt(t)/100/100;  //branch line stroke algorithm
                                    mazeview.list.get(mazeview.select).content=c;

                                    mazeview.postInvalidate();
                                    try {
                                        mazeview.update_content();
                                        saveFile("心智圖.txt", mazeview.content);
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                    showToast(getResources().getString(R.string.success));
                                }
                                else{
                                    showToast(getResources().getString(R.string.illegal));
                                }

                            }
                            catch(Exception ex){
                                ex.printStackTrace();
                            }
                            // Reached after a successful save, after a range error and after a
                            // parse failure, so the dialog closes in all three cases. Only the
                            // blank check above keeps it open.
                            dialog7.dismiss();
                        }
                    });

                    bcancel7.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) {
                            dialog7.dismiss();
                        }
                    });
                    dialog7.show();

                    break;
                case R.id.toggleButton7:
                    button.setChecked(false);
                    mode=0;
                    // Calls add_child, redraws, and then regenerates the text with update_content
                    // before saving. The saved text is therefore produced after the change.
                    mazeview.add_child();

                    mazeview.postInvalidate();
                    try {
                        mazeview.update_content();
                        saveFile("心智圖.txt", mazeview.content);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    showToast(getResources().getString(R.string.success));
                    break;
                case R.id.toggleButton8:
                    button.setChecked(false);
                    mode=0;

                    final AlertDialog.Builder building7 = new AlertDialog.Builder(MainActivity.this);
                    building7.setTitle(getResources().getString(R.string.remove));

                    // Removal asks for confirmation. Only the positive button calls del_child; the
                    // negative button's empty listener just lets the dialog close.
                    building7.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mazeview.del_child();

                            mazeview.postInvalidate();
                            try {
                                mazeview.update_content();
                                saveFile("心智圖.txt", mazeview.content);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            showToast(getResources().getString(R.string.success));

                        }
                    });

                    building7.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    building7.show();
                    break;
                case R.id.toggleButton9:
                    button.setChecked(false);
                    mode=0;


                    // Type dialog: three radio groups in a scroll view, one each for type, line
                    // and stroke. The selected node's current value in each group is pre-checked.
                    final AlertDialog.Builder building6 = new AlertDialog.Builder(MainActivity.this);
                    building6.setTitle(getResources().getString(R.string.type));

                    ScrollView sv=new ScrollView(MainActivity.this);
                    LinearLayout ll5 = new LinearLayout(MainActivity.this);
                    LinearLayout.LayoutParams paramLayout1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1);
                    ll5.setOrientation(LinearLayout.VERTICAL);
                    sv.addView(ll5);

                    building6.setView(sv);

                    final AlertDialog dialog2=building6.create();

                    // The group sizes 5, 9 and 4 match the ranges the content dialog accepts for
                    // type, line and stroke.
                    for(int t=0;t<3;t++) {
                        RadioGroup RG = new RadioGroup(MainActivity.this);

                        int cnt=0;
                        if(t==0)cnt=5;
                        if(t==1)cnt=9;
                        if(t==2)cnt=4;

                        for (int i = 0; i < cnt; i++) {
                            RadioButton RB = new RadioButton(MainActivity.this);
                            // Each radio id packs the group into the low two digits and the option
                            // above them, as id = t + i*100.
                            RB.setId(t+i*100);
                            if(t==0 && mazeview.list.get(mazeview.select).type==i)RB.setChecked(true);
                            if(t==1 && mazeview.list.get(mazeview.select).line==i)RB.setChecked(true);
                            if(t==2 && mazeview.list.get(mazeview.select).stroke==i)RB.setChecked(true);

                            // setText receives a string resource id looked up by name. The strings
                            // type_0_0 to type_0_4, type_1_0 to type_1_8 and type_2_0 to type_2_3
                            // must therefore exist.
                            RB.setText(getResources().getIdentifier("type"+"_"+t +"_"+ i, "string", getPackageName()));
                            RG.addView(RB);

                            RB.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Decodes the id built above: id 701 gives group 1 and value
                                    // 7, so line becomes 7. Choosing any option saves and closes
                                    // the dialog at once.
                                    int TypeNum=v.getId()%100;
                                    int Value=v.getId()/100;

                                    if(TypeNum==0) mazeview.list.get(mazeview.select).type=Value;
                                    if(TypeNum==1) mazeview.list.get(mazeview.select).line=Value;
                                    if(TypeNum==2) mazeview.list.get(mazeview.select).stroke=Value;

                                    mazeview.postInvalidate();
                                    try {
                                        mazeview.update_content();
                                        saveFile("心智圖.txt", mazeview.content);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    showToast(getResources().getString(R.string.success));
                                    dialog2.dismiss();
                                }
                            });
                        }
                        // An empty TextView is added before the second and third groups as a
                        // spacer.
                        if(t!=0) {
                            TextView label3 = new TextView(MainActivity.this);
                            ll5.addView(label3);
                        }
                        ll5.addView(RG);
                    }

                    dialog2.show();
                    break;
                case R.id.toggleButton10:
                    button.setChecked(false);
                    // Flips branch. The tail below highlights this button while the flag is on.
                    branch=!branch;
                    break;
                case R.id.toggleButton11:
                    button.setChecked(false);
                    showRewardedVideoAd();
                    break;
            }

            // Repaints all twelve buttons. Each is unchecked and made transparent; then move,
            // rotate and zoom get a green background when their mode is active, and the branch
            // button does when branch is on.
            for(int i=0;i<12;i++){
                ToggleButton b2=findViewById(getResources().getIdentifier("toggleButton"+i, "id", getPackageName()));
                b2.setChecked(false);
                b2.setBackgroundColor(Color.parseColor("#00FFFFFF"));
                if(i==2 && mode==2)b2.setBackgroundColor(Color.parseColor("#66FF66"));
                if(i==3 && mode==3)b2.setBackgroundColor(Color.parseColor("#66FF66"));
                if(i==4 && mode==4)b2.setBackgroundColor(Color.parseColor("#66FF66"));
                if(i==10 && branch==true)b2.setBackgroundColor(Color.parseColor("#66FF66"));
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Pointer 0 drives every mode. The second pointer matters only for the pinch in view mode.
        float x = event.getX(0), y = event.getY(0) ;
        // With one finger down there is no pointer 1; it reads as (0, 0).
        float x2 = event.getPointerCount()>1 ? event.getX(1) : 0, y2 = event.getPointerCount()>1 ? event.getY(1) : 0 ;

        // start_x and start_y hold the map view's top-left corner on screen. Move and tap
        // selection subtract them from the touch point.
        int location[]=new int[2];
        mazeview.getLocationOnScreen(location);
        int start_x=location[0],start_y=location[1];

        switch ( mode ) {

            case 1:
                break;
            case 2: //移動
                // Map coordinates are (touch − view origin − center*zoom)/zoom; for example, x
                // 500, origin 0, center_x 200 and zoom 2 give (500−0−400)/2 = 50. In branch mode
                // the node receives the offset from its current position instead, so a node at 30
                // is passed 20 through add_xy.
                if(branch){
                    int node_x=mazeview.list.get(mazeview.select).x;
                    int node_y=mazeview.list.get(mazeview.select).y;
                    mazeview.list.get(mazeview.select).add_xy(
                            (int)((x-start_x-mazeview.center_x*mazeview.zoom)/mazeview.zoom)-node_x,
                            (int)((y-start_y-mazeview.center_y*mazeview.zoom)/mazeview.zoom)-node_y
                    );
                }
                else{
                    mazeview.list.get(mazeview.select).x=(int)((x-start_x-mazeview.center_x*mazeview.zoom)/mazeview.zoom);
                    mazeview.list.get(mazeview.select).y=(int)((y-start_y-mazeview.center_y*mazeview.zoom)/mazeview.zoom);
                }

                mazeview.postInvalidate();
                break;
            case 3: //旋轉
                // Computes the touch angle in degrees around (width/2, height/2), using the raw
                // event coordinates. atan covers −90 to 90, and adding pi when dx is negative
                // covers the left half: dx −10 with dy 0 gives 0 + pi, which is 180. When dx is 0,
                // the float division gives an infinity and atan yields plus or minus 90.
                float dx=x-mazeview.width/2;
                float dy=y-mazeview.height/2;
                int angle=(int)((float)(Math.atan(dy/dx)+(dx<0?Math.PI:0))*360/2/Math.PI);

                if(branch) mazeview.list.get(mazeview.select).set_angle(angle);
                else mazeview.list.get(mazeview.select).angle=angle;

                mazeview.postInvalidate();

                break;

            case 4: //縮放
                float cx=mazeview.width/2  ;
                float cy=mazeview.height/2 ;

                // The size is a quarter of the distance from the touch to (width/2, height/2),
                // truncated to an int before dividing. A distance of 403.6 becomes 403 and then
                // 100.
                int radius=(int)Math.abs(Math.sqrt(Math.pow(Math.abs(x-cx),2)+Math.pow(Math.abs(y-cy),2)))/4;

                if(branch) mazeview.list.get(mazeview.select).set_radius(radius);
                else mazeview.list.get(mazeview.select).radius=radius;

                mazeview.postInvalidate();
                break;

            case 0:

                //check how many touch
                switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
                    // A new gesture starts as a pan; distance −1 marks that no pinch has begun.
                    case MotionEvent.ACTION_DOWN:
                        distance = -1 ;
                        break ;
                    // When a second finger lands, the spacing between the two pointers and the
                    // current zoom are recorded as the pinch baseline.
                    case MotionEvent.ACTION_POINTER_DOWN:
                        distance  = (float) Math.sqrt(( Math.pow(Math.abs(x-x2), 2)+ (Math.pow(Math.abs(y-y2), 2)) )) ;
                        zoom=mazeview.zoom;
                        break ;
                    case MotionEvent.ACTION_MOVE:
                        float nowDistance = -1 ;
                        // Pans when there is no pinch baseline or when the second pointer reads as
                        // (0, 0), which happens once the other finger has lifted. The shift is the
                        // finger's movement divided by zoom, so at zoom 2 a 40-pixel drag shifts
                        // the map by 20.
                        if (distance == -1 || (x2==0 && y2==0)) {
                            mazeview.shift_x+=((x-previousX)/mazeview.zoom);
                            mazeview.shift_y+=((y-previousY)/mazeview.zoom);

                            mazeview.postInvalidate();
                        } else {

                            nowDistance = (float) Math.sqrt(( Math.pow(Math.abs(x-x2), 2)+ (Math.pow(Math.abs(y-y2), 2)) )) ;
                            // Zoom scales in proportion to the finger spacing: a baseline of 200
                            // at zoom 1.5 with a current spacing of 300 gives 1.5*300/200 = 2.25.
                            mazeview.zoom = zoom*nowDistance/distance ;

                            mazeview.postInvalidate();
                        }
                        break;

                    case MotionEvent.ACTION_UP :
                        // Tap selection in view mode. The touch and each node position are
                        // compared in zoomed pixels relative to the map center, and a node is hit
                        // when the touch lies within half its title width.
                        for(int i=0;i<mazeview.list.size();i++){
                            int touch_x=(int)(x-start_x-mazeview.center_x*mazeview.zoom);
                            int touch_y=(int)(y-start_y-mazeview.center_y*mazeview.zoom);
                            int node_x=(int)(mazeview.list.get(i).x*mazeview.zoom);
                            int node_y=(int)(mazeview.list.get(i).y*mazeview.zoom);
                            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                            paint.setAntiAlias(true);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setTextSize(mazeview.list.get(i).radius*mazeview.zoom);
                            // The title width is the content measured at text size radius*zoom,
                            // plus 10 pixels of padding on each side. Text measuring 80 gives 100,
                            // so a touch within 50 pixels selects the node.
                            float title_length=  paint.measureText(mazeview.list.get(i).content)+10*2;
                            if( Math.pow(Math.abs(touch_x-node_x),2)+Math.pow(Math.abs(touch_y-node_y),2)<Math.pow(title_length/2,2)
                            ){
                                // The break leaves the for loop, so the first matching node in
                                // list order wins over any later overlapping ones.
                                mazeview.select=i;
                                mazeview.postInvalidate();
                                break;
                            }
                        }
                        break;
                }

                break;
        }

        //update content
        if(event.getAction()==MotionEvent.ACTION_UP){
            // Each ACTION_UP in any mode regenerates the text and saves it. This is where move,
            // rotate and resize gestures are persisted.
            try {
                mazeview.update_content();
                saveFile("心智圖.txt", mazeview.content);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Stored after handling, so the next event's pan delta is measured from this one. Because
        // ACTION_DOWN also stores it, the first move of a drag starts from the touch-down point.
        previousX=x;
        previousY=y;

        // Returning true consumes every event, so the rest of the gesture keeps arriving here.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the storage request code. The granted branch shows the same background
        // dialog as the save button.
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                final AlertDialog.Builder building5 = new AlertDialog.Builder(MainActivity.this);
                building5.setTitle(getResources().getString(R.string.background));

                building5.setNeutralButton(getResources().getString(R.string.trans), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mazeview.save_paint(Color.TRANSPARENT);
                        save_paint();
                    }
                });

                building5.setPositiveButton(getResources().getString(R.string.black), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mazeview.save_paint(Color.BLACK);
                        save_paint();
                    }
                });

                building5.setNegativeButton(getResources().getString(R.string.white), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mazeview.save_paint(Color.WHITE);
                        save_paint();
                    }
                });
                building5.show();
            } else {
                // Denied or cancelled requests, which give an empty result array, get the access
                // toast instead.
                showToast(getResources().getString(R.string.access));
            }
        }
    }

    //Gesture Detector. Do Nothing for override
    public boolean onDown(MotionEvent arg0) {    return false;    }
    public void onLongPress(MotionEvent arg0) {    }
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,        float velocityY) {        return false;    }
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,        float distanceY) {    return false;    }
    public void onShowPress(MotionEvent e) {    }
    public boolean onSingleTapUp(MotionEvent e) {    return false;    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Overwrites the named file in app-private storage with the string's bytes in the platform
     * default charset. Errors propagate to the callers, which print them.
     */
    public void saveFile(String file,String content) throws Exception{

        FileOutputStream fos = openFileOutput(file, Context.MODE_PRIVATE);//模式决定读写权限
        fos.write(content.getBytes());
        fos.close();
    }

    /**
     * Reads the whole private file in 1024-byte chunks and decodes it with the platform default
     * charset, matching saveFile. It throws if the file is absent, which onCreate relies on to
     * fall back to the example text.
     */
    public String loadFile(String file) throws IOException {
        FileInputStream fis = openFileInput(file);
        byte bytes[]=new byte[1024];
        //先收集全部位元組再解碼，避免多位元組字元被切斷
        ByteArrayOutputStream bos = new ByteArrayOutputStream();

        int read;
        // read returns −1 at end of file. It cannot return 0 here, because the buffer is not
        // empty.
        while((read=fis.read(bytes))>0){
            bos.write(bytes, 0, read);
        }
        fis.close();
        return new String(bos.toByteArray());
    }

    /**
     * Writes mazeview.vBitmap as a PNG into the public Downloads directory, named from
     * Maze.getTimeName(), then asks the media scanner to index it. Any failure is printed and
     * shows the access toast.
     */
    public void save_paint(){
        try {
            File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            File mypath = new File(directory, Maze.getTimeName() + ".png");

            FileOutputStream fos = new FileOutputStream(mypath);
            // PNG is lossless, so the encoder ignores the quality value 100.
            mazeview.vBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();

            showToast(getResources().getString(R.string.save) + directory.toString());
            // The file is announced twice, by the scan broadcast and by
            // MediaScannerConnection.scanFile with the image/png type, so media apps can list it.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mypath)));

            MediaScannerConnection.scanFile(getApplicationContext(),
                    new String[]{mypath.toString()}, new String[]{"image/png"}, null);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getResources().getString(R.string.access));
        }
    }

    /**
     * Cancels the previous toast first, so rapid actions replace the message rather than queueing
     * several.
     */
    void showToast(String string) {
        if (m_currentToast != null) {
            m_currentToast.cancel();
        }
        m_currentToast = Toast.makeText(MainActivity.this, string, Toast.LENGTH_SHORT);
        m_currentToast.show();
    }

    /**
     * Bounce: scales the button from 1 to 2 linearly over 100 ms, with no repeat.
     */
    void toggleButtonAnimation(final ToggleButton TB) {
        ValueAnimator va = ValueAnimator.ofFloat(1, 2f);
        va.setDuration(100);    //动画时间
        va.setRepeatCount(0);   //是否循环
        va.setInterpolator(new LinearInterpolator());   //差值器
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f=(float)animation.getAnimatedValue();
                TB.setScaleX(f);
                TB.setScaleY(f);
            }
        });
        // The end listener restores scale 1; without it the button would stay at the final value
        // 2.
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                TB.setScaleX(1f);
                TB.setScaleY(1f);
            }
        });

        va.start();
    }
}
