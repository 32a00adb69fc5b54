/*
 * Runs a draggable overlay bubble that records clipboard text and lets the user put earlier clips
 * back on the clipboard. onCreate inflates one layout into a window-manager overlay and wires
 * touch handling for dragging, tapping and long-pressing the bubble. It also registers a clipboard
 * listener that feeds new text into an in-memory list and the database. A list view shows that
 * same list through an adapter: tapping an entry copies it back to the clipboard, and
 * long-pressing deletes it from the list and the database. Static flags expose whether the service
 * runs and whether the list panel is open, and onDestroy undoes the overlay and listener added in
 * onCreate.
 */
package com.pelbelix.com.uclip;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class FloatingFaceBubbleService extends Service {
    /**
     * Static so MainActivity can read it to set its toggle; it reflects this process only.
     */
    public static boolean serviceRunning = false;
    /**
     * Tracks whether the clip panel is shown, so a tap knows whether to open or close it.
     */
    public static boolean expandedViewFlag = false;
    public static String currentText;
    public static final String TAG = "MyServiceTag";
    ImageButton myfacebutton;
    Button stopbutton;
    DatabaseHandler db;
    private ListView lv;

    ArrayAdapter<String> arrayAdapter;
    /**
     * The single list behind the panel: filled from the database, appended by displayClip and
     * shrunk through the adapter on delete.
     */
    List<String> listarray = new ArrayList<String>();
    private WindowManager windowManager;
    private View floatingFaceBubble;
    private ClipboardManager.OnPrimaryClipChangedListener clipListener;

    @Override
    public void onCreate() {

        super.onCreate();
        serviceRunning = true;


        //Inflate the floating view layout we created
        floatingFaceBubble = LayoutInflater.from(this).inflate(R.layout.activity_floating_bubble, null);



        //Set an event listener for the stopbutton

        myfacebutton = (ImageButton) floatingFaceBubble.findViewById(R.id.myfacebutton);
        myfacebutton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
            }
        });
        stopbutton = (Button) floatingFaceBubble.findViewById(R.id.stopbutton);
        stopbutton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                serviceRunning = false;
                // stopSelf leads to onDestroy, which removes the overlay and the clipboard
                // listener.
                stopSelf();
            }
        });

        //Add the view to the window
        final WindowManager.LayoutParams myParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // TYPE_PHONE with FLAG_NOT_FOCUSABLE lets the bubble float over other apps without taking
        // key focus; x and y start at 0 and the drag handler changes them in place.
        windowManager.addView(floatingFaceBubble, myParams);

        final View expandedview = floatingFaceBubble.findViewById(R.id.expandedview);
        // The panel starts hidden, and the flag is reset to match because the static value may
        // still be true from an earlier instance.
        expandedview.setVisibility(View.GONE);
        expandedViewFlag = false;


        lv = (ListView) expandedview.findViewById(R.id.mylist);


        try {
//for moving the picture on touch and slide
            floatingFaceBubble.findViewById(R.id.myfacebutton).setOnTouchListener(new View.OnTouchListener() {
                // Drag state captured on ACTION_DOWN: the window position and the raw screen
                // coordinates of the finger.
                private int initialX;
                private int initialY;
                private float initialTouchX;
                private float initialTouchY;
                private long touchStartTime = 0;

                //remove face bubble on long press
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Runs before the switch for every event except DOWN. It stops the service
                    // only if more than the system long-press timeout has passed since the last
                    // DOWN and the raw X equals the start exactly, so even one pixel of horizontal
                    // drift cancels it.
                    if (event.getAction() != MotionEvent.ACTION_DOWN
                            && (System.currentTimeMillis() - touchStartTime) > ViewConfiguration.getLongPressTimeout()
                            && initialTouchX == event.getRawX()) {
                        // onDestroy removes the bubble from the window
                        stopSelf();
                        return false;
                    }

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            // Timestamp read by the long-press test above.
                            touchStartTime = System.currentTimeMillis();
                            //remember the initial position.
                            initialX = myParams.x;
                            initialY = myParams.y;

                            //get the touch location
                            initialTouchX = event.getRawX();
                            initialTouchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            //As we implemented on touch listener with ACTION_MOVE,
                            //we have to check if the previous action was ACTION_DOWN
                            //to identify if the user clicked the view or not.

                            int Xdiff = (int) (event.getRawX() - initialTouchX);
                            // Movement under 10 pixels on both axes counts as a tap. For example,
                            // down at (100, 200) and up at (106, 197) gives diffs of 6 and -3, so
                            // the panel toggles; a 12-pixel drag does not.
                            int Ydiff = (int) (event.getRawY() - initialTouchY);

                            //The check for Xdiff <10 && YDiff< 10 because sometime elements moves a little while clicking.
                            //So that is click event.
                            if (Math.abs(Xdiff) < 10 && Math.abs(Ydiff) < 10) {
                                // Toggles visibility and keeps the flag in step with it.
                                if (expandedViewFlag == false) {
                                    expandedview.setVisibility(View.VISIBLE);
                                    expandedViewFlag=true;

                                } else {
                                    expandedview.setVisibility(View.GONE);
                                    expandedViewFlag=false;
                                }

                            }

                            return true;
                        case MotionEvent.ACTION_MOVE:
                            //Calculate the X and Y coordinates of the view.
                            myParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                            // The window follows the finger by its offset since DOWN: starting at
                            // x=0, a finger moving from raw 300 to 340 sets x to 40.
                            myParams.y = initialY + (int) (event.getRawY() - initialTouchY);


                            //Update the layout with new X & Y coordinate
                            windowManager.updateViewLayout(floatingFaceBubble, myParams);
                            return true;
                    }
                    // Events other than the three handled actions are still consumed.
                    return true;
                }
            });


        } catch (Exception e)
        {
            e.printStackTrace();
        }


        //Creating the ClipBoard Callback Listener
        final ClipboardManager clipBoard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);

        // The listener is kept in a field so onDestroy can remove this same instance.
        clipBoard.addPrimaryClipChangedListener(clipListener = new ClipboardManager.OnPrimaryClipChangedListener() {
            public void onPrimaryClipChanged() {
                ClipData data = clipBoard.getPrimaryClip();
                try {

                    // Only the first item is read. A null clip or an item without text throws
                    // here, and the catch below logs it so the callback does not fail.
                    ClipData.Item item = data.getItemAt(0);

                    String text = item.getText().toString();

                    // Empty text is ignored.
                    if (!text.isEmpty()) {
                        displayClip(text);
                    }

                } catch (Exception e) {
                    Log.d("ERROR ALEX", "NULL EXCEPTION");
                    Log.e("STACK TRACE", e.getMessage());
                }
            }
        });

        // The list is filled before the adapter is built so saved clips appear at once.
        loadFromDatabase();
        arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, listarray);
        lv.setAdapter(arrayAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Setting the clipboard here also fires the listener above, but displayClip finds
                // the text already in the list and adds nothing.
                String selectedFromList = lv.getItemAtPosition(position).toString();
                ClipData clip = ClipData.newPlainText("message", selectedFromList);
                clipBoard.setPrimaryClip(clip);
                currentText = selectedFromList;
                Toast.makeText(FloatingFaceBubbleService.this, "Clip Added, Now Paste :-)", Toast.LENGTH_SHORT).show();
                expandedview.setVisibility(View.GONE);
                expandedViewFlag=false;

            }
        });

        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {


                // Uses a fresh handler; each handler call opens and closes its own connection.
                db = new DatabaseHandler(FloatingFaceBubbleService.this);
                Log.d("LIST ARRAY",listarray.get(position));

                // Deletes every stored row with this text, then removes the entry through the
                // adapter, which was built over listarray, and refreshes the view.
                db.deleteClip(listarray.get(position));
                arrayAdapter.remove(listarray.get(position));
                arrayAdapter.notifyDataSetChanged();
                return true;
            }
        });

    }
    /**
     * Appends every stored clip without clearing listarray first, so it runs once in onCreate,
     * before the adapter is attached.
     */
    public void loadFromDatabase() {
        db = new DatabaseHandler(FloatingFaceBubbleService.this);

        // Reading all Clips
        List<String> clips = db.getAllClips();

        for (String clip : clips) {
            listarray.add(clip);

        }

    }

    public void displayClip(String text) {

        // Duplicates are checked against the in-memory list only: copying "abc" twice stores one
        // row and shows one entry.
        if (!listarray.contains(text)) {
            db = new DatabaseHandler(FloatingFaceBubbleService.this);
            db.addClip(text);
            listarray.add(text);

        }

        // Redraws the visible rows so the appended entry can appear.
        lv.invalidateViews();


    }

    @Override
    public void onDestroy() {
        serviceRunning = false;
        Toast.makeText(this, "UClip Stopped :-(", Toast.LENGTH_LONG).show();
        Log.d(TAG, "onDestroy");
        // Removes the overlay and the clipboard listener; both rely on fields set in onCreate.
        windowManager.removeView(floatingFaceBubble);
        ((ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE)).removePrimaryClipChangedListener(clipListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        serviceRunning = true;
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and rebuilds the bubble.
        return START_STICKY;
    }

    // this is used for binding another application to this service
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
