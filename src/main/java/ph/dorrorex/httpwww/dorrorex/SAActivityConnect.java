/*
 * Runs the main connect screen: it lists servers found by background discovery in an expandable
 * list and starts SAActivityDisplay for the host the user picks. A PSThreadTaskLoop runs
 * SATaskLoopedNetDiscoveryMain, which posts message codes to a handler created here. The handler
 * drains discovered hosts into the adapter and animates two progress bars. Lifecycle callbacks
 * suspend, resume and stop that loop, and the list is cleared on each resume and each returned
 * result. Manual IP entry and the one-time auto-connect do one of two things. With discovery on,
 * they queue the address behind a cancelable progress dialog, whose active flag and current-lookup
 * host decide which discovered hosts are accepted. With discovery off, they connect directly.
 */
package ph.dorrorex.httpwww.dorrorex;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.BaseInputConnection;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

/**
 * Activity built on activity_main. Only the static first-start flag and the SASettings singleton
 * outlive a recreation of this activity; everything else is per instance.
 */
public class SAActivityConnect extends   AppCompatActivity {

    /**
     * Message codes (msg.what) handled by NetDiscoveryMessageHandler. The first means discovered
     * hosts are waiting to be drained; the second is a tick for the progress bars.
     */
    public  static final int APP_DISCOVERY_THREAD_SERVER_AVAILABLE  = 200;
    public  static final int APP_DISCOVERY_THREAD_PROGRESS          = 300;

    /**
     * Static, so it outlives recreation of this activity within one process, for example on
     * rotation. onCreate clears it on the first run, so auto-connect is tried only once per
     * process.
     */
    private static boolean APP_FIRST_TIME_START                     = true;


    /**
     * Extra key with two uses: it carries the host info sent to SAActivityDisplay, and it names
     * the connection message string read back in onActivityResult.
     */
    public final static String EXTRA_MESSAGE =
            "com.example.myfirstapp.MESSAGE";
    /**
     * Extra key for the auto-connect flag sent to SAActivityDisplay, and for the second string
     * read back in onActivityResult.
     */
    public final static String EXTRA_MESSAGE2 =
            "com.example.myfirstapp.MESSAGE2";

    public final static String INTENT_EXTRA_MESSAGE_ENCRYPTION_IDENTITY =
            "ph.dorrorex.httpwww.dorrorex.ENCRYPTION_IDENTITY";
    public final static String INTENT_EXTRA_MESSAGE_ENCRYPTION_PSK =
            "ph.dorrorex.httpwww.dorrorex.ENCRYPTION_PSK";
    public final static String INTENT_EXTRA_MESSAGE_ENCRYPTION_TYPE =
            "ph.dorrorex.httpwww.dorrorex.ENCRYPTION_TYPE";

    /**
     * Request code for SAActivityDisplay. onActivityResult shows a connection message only for
     * this code combined with RESULT_OK.
     */
    private final static int SHOW_CONNECTION_ERROR_REQUEST = 100;

    /**
     * Replaced by _ResetServerListView on every resume and every activity result, so an entry
     * added to an older adapter no longer shows.
     */
    private SAExpandableListViewAdapter m_expandableListViewAdapter = null;
    private ExpandableListView          m_listView                  = null;

    private ProgressBar                 m_progressBarLeft           = null;
    private ProgressBar                 m_progressBarRight          = null;

    private ProgressDialog              m_DialogProgressCancel      = null;

    /**
     * Host the progress dialog is waiting on. Its IP decides which discovered host ends the wait,
     * and its bDoAutoConnect decides whether a connection follows.
     */
    private SANetHostInfo               m_HostInfoCurrentLookup     = null;

    /**
     * Both stay null while discovery is off. The thread field is set back to null in
     * OnAppDiscoveryDestroy.
     */
    private SATaskLoopedNetDiscoveryMain    m_TaskLoopedNetDiscoveryMain    = null;
    private PSThreadTaskLoop                m_ThreadTaskLoopedNetDiscovery  = null;

    private final SASettings            m_Settings                  = SASettings.getInstance();


    /**
     * Position of the left progress bar, advanced by 15 for each progress message and wrapped at
     * 100.
     */
    private int     m_progressCounter = 0;
    /**
     * True from _DialogProgressCancelShow until the dialog is dismissed. While it is set,
     * discovered hosts other than the looked-up one are dropped.
     */
    private boolean m_bDialogProgressCancelIsActive         = false;

    /** Called when the activity is about to become visible. */
    @Override
    protected void onResume() {
        // Runs before super.onResume. It clears the server list and resumes or starts discovery;
        // onCreate has already set m_listView by this point.
        OnAppDiscoveryResume();

        super.onResume();
    }

    /** Called when the activity goes into the background, or before another
     *  activity comes to the foreground.
     */
    @Override
    protected void onPause() {
        // Suspends the discovery loop so it posts no messages while this screen is in the
        // background.
        OnAppDiscoveryPause();

        super.onPause();
    }

    /** Called just before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Stops the discovery loop and waits on it before the activity is torn down.
        OnAppDiscoveryDestroy();

        super.onDestroy();
    }

    // -----------------------------------------------------------------------------
    private int  m_CountClicksForExtendedMenuEnable = 0;

    // -----------------------------------------------------------------------------
    private class NetDiscoveryMessageHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any other code falls through the switch and is only logged.
            switch (msg.what)
            {
                case APP_DISCOVERY_THREAD_SERVER_AVAILABLE:
                    OnAppDiscoveryThreadServerAvailable();
                    break;
                case APP_DISCOVERY_THREAD_PROGRESS:
                    OnAppDiscoveryThreadProgress();
                    break;
            }
            SAUtil.log(Log.INFO, "SA_THREAD_SYNC","NetDiscoveryMessageHandler received message - !" + msg.what, this);
        }
    }

    // -----------------------------------------------------------------------------
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setTitle(R.string.app_name);

        // The singleton lives beyond this activity, so preferences are attached only on the first
        // call, using the application context.
        if ( m_Settings.getSharedPreferences() == null )
        {
            m_Settings.setSharedPreferences ( getApplicationContext() );
        }

        // startup information
        if ( m_Settings.IsStartupMessageBoxEnabled() )
        {
            _AlertMessageShow();
        }

        // The adapter must exist before discovery starts, because the handler adds discovered
        // entries to it.
        m_expandableListViewAdapter  = new SAExpandableListViewAdapter(this);

        m_listView = (ExpandableListView) findViewById(R.id.listView);
        m_listView.setAdapter(m_expandableListViewAdapter);

        m_listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // groupPosition picks a key from the adapter's key list, and that key looks up the
                // group's child list in the hash map. childPosition then picks the server item
                // within it.
                Object item = ((List) m_expandableListViewAdapter.getHashMap().get(m_expandableListViewAdapter.getKeyList().get(groupPosition))).get(childPosition);

                SAServerItem serverItem = (SAServerItem) item;
                if ( serverItem != null )
                {
                    ConnectByIp(serverItem.getHostInfo(), false );
                }
                return true;
            }
        });

        m_listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming every group click keeps the list from collapsing groups, which
                // ExpandAllListViewGroups keeps open.
                return true;
            }
        });

        // Stores the starting orientation and display rotation in the shared settings for use
        // beyond this activity.
        SASettings.getInstance().setInitialDeviceOrientation ( getResources().getConfiguration().orientation, getWindowManager().getDefaultDisplay().getRotation() );

        // get the references of progress bars
        m_progressBarLeft  = (ProgressBar) findViewById(R.id.progressBarLevel);
        m_progressBarRight = (ProgressBar) findViewById(R.id.progressBarLevel2);

        // tint both progress bars white
        m_progressBarLeft.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        m_progressBarRight.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        m_HostInfoCurrentLookup = new SANetHostInfo();

        // Must run before the auto-connect block below, which uses m_TaskLoopedNetDiscoveryMain
        // when discovery is on.
        _AppDiscoveryInitialize();

        if ( APP_FIRST_TIME_START )
        {

            APP_FIRST_TIME_START = false;

            // Auto-connect needs the setting enabled and a non-empty saved IP.
            if ( SASettings.getInstance().IsAutoConnectionEnabled()
                    && !SASettings.getInstance().getAutoConnectIP().isEmpty())
            {
                if ( m_Settings.IsDiscoveryEnabled() )
                {
                    // With discovery on, the saved IP is first looked up behind the progress
                    // dialog. Because bDoAutoConnect is set, OnAppDiscoveryThreadServerAvailable
                    // starts the connection once the host is reported.
                    m_HostInfoCurrentLookup.Initialize(new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2("", 28253, SASettings.getInstance().getAutoConnectIP() ));
                    m_HostInfoCurrentLookup.bDoAutoConnect = true;
                    _DialogProgressCancelShow(getString(R.string.mvcViewTextAutoConnectingTo,
                                    SASettings.getInstance().getAutoConnectIP()), getString(R.string.ipValidationText));

                    m_TaskLoopedNetDiscoveryMain.getNetDiscovery().ListHostsToDiscoverEntryInsert(m_HostInfoCurrentLookup.getDiscoveryProtocolHostInfo());

                }
                else
                {
                    // With discovery off there is no lookup, so SAActivityDisplay is started at
                    // once with the auto-connect flag.
                    ConnectByIp ( new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2("", 28253,  SASettings.getInstance().getAutoConnectIP() ), true);
                }
            }
        }

        ImageView iv = (ImageView)findViewById(R.id.imageView);
        // Plays the slide animation on the main image each time the activity is created.
        iv.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide));
    }

    // -----------------------------------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    // -----------------------------------------------------------------------------
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

         // When the header info button has focus, D-pad up sends a MENU key down and up through an
         // input connection on main_content, which opens the options menu. The event is still
         // passed to super either way.
         if ( event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP )
        {
            if ( findViewById(R.id.btnHeaderInfo).isFocused() )
            {
                BaseInputConnection mInputConnection = new BaseInputConnection(findViewById(R.id.main_content), true);
                KeyEvent openMenuEventDown           = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
                KeyEvent openMenuEventUp             = new KeyEvent(KeyEvent.ACTION_UP,   KeyEvent.KEYCODE_MENU);

                mInputConnection.sendKeyEvent(openMenuEventDown);
                mInputConnection.sendKeyEvent(openMenuEventUp);
            }

        }

        return super.onKeyDown(keyCode, event);
    }

    // -----------------------------------------------------------------------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Settings and input devices each open their own activity and report the item as handled.
        if (id == R.id.action_settings)
        {
            Intent intent = new Intent(this, SAActivitySettings.class);
            startActivity(intent);
            return true;
        }

        if (id == R.id.action_input_devices)
        {
            Intent intent = new Intent(this, SAActivityInputDevices.class);
            startActivity(intent);
            return true;
        }

        // Both items open the app website in a browser. If starting the intent throws, for example
        // because no browser is installed, a toast is shown instead. These branches then continue
        // to super.onOptionsItemSelected.
        if ( (id == R.id.action_view_manual) || (id == R.id.action_contact_support) )
        {
            try
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( getString(R.string.app_website) ));
                startActivity(intent);
            }
            catch (Exception e)
            {
                SAUtil.GuiMessageToastShow(this, getString(R.string.app_website_error_browser_missing), Toast.LENGTH_LONG);
            }
        }

        if (id == R.id.action_about)
        {
            // Non-cancelable about dialog whose single OK button dismisses it.
            final SADialog dlgAbout = new SADialog(this, CONST.GuiDialogBrandingType.AndroidOS,
                    getString(R.string.app_name_beta),
                    SAUtil.GetAboutMessage(),
                    getString(android.R.string.ok), null);

            dlgAbout.setCancelable(false);
            dlgAbout.setPositiveButtonOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgAbout.dismiss();
                }
            });
            dlgAbout.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // -----------------------------------------------------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The list is cleared on every return, whatever the request code or result.
        _ResetServerListView();

        super.onActivityResult(requestCode, resultCode, data);

        // A message box appears only when SAActivityDisplay ended with RESULT_OK and both returned
        // strings are non-empty.
        if ( (SHOW_CONNECTION_ERROR_REQUEST == requestCode) && (RESULT_OK == resultCode) )
        {
            String connectionMessage        = data.getStringExtra(EXTRA_MESSAGE);
            String connectionMessageTitle   = data.getStringExtra(EXTRA_MESSAGE2);

            if ( !(connectionMessage.equals("")) && !(connectionMessageTitle.equals(""))  )
            {
                _ConnectionMessageShow( connectionMessage, connectionMessageTitle );
            }
        }

        return ;
    }

    // -----------------------------------------------------------------------------
    public void onImageViewInfoClicked(View view)
    {
        // Info dialog whose text depends on whether discovery is on. It is non-cancelable, so OK
        // is the only way to close it.
        final SADialog dlgAbout = new SADialog(this, CONST.GuiDialogBrandingType.AndroidOS,
                getString(R.string.ivInfoDlgTitle),
                getString(m_Settings.IsDiscoveryEnabled() ? R.string.ivInfoDlgText : R.string.ivInfoDlgTextDiscoveryOff),
                getString(android.R.string.ok), null);

        dlgAbout.setCancelable(false);
        dlgAbout.setPositiveButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlgAbout.dismiss();
            }
        });
        dlgAbout.show();
    }
    // -----------------------------------------------------------------------------
    // -----------------------------------------------------------------------------
    public void onImageMainClicked(View view)
    {
        // Once the static flag is set, taps do nothing. Before that, taps one to six only count,
        // and the seventh sets the flag and shows a toast.
        if (SASettings.EXTENDED_MENU_ENABLED)
            return;

        m_CountClicksForExtendedMenuEnable++;

        if (m_CountClicksForExtendedMenuEnable >= 7)
        {
            SASettings.EXTENDED_MENU_ENABLED = true;
            SAUtil.GuiMessageToastShow(this, getString(R.string.toast_extended_menu_enabled), Toast.LENGTH_SHORT);
        }
    }

    // -----------------------------------------------------------------------------
    public void _AddServerManuallyDialogShow(View view)
    {
        final SADialogIpAdd dlgIpAdd = new SADialogIpAdd(this);
        dlgIpAdd.setNegativeButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlgIpAdd.dismiss();
            }
        });
        dlgIpAdd.setPositiveButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // The positive button acts only on a valid address. It closes the dialog before
                // choosing a path.
                if ( dlgIpAdd.isIpAddressInputValid() )
                {
                    dlgIpAdd.dismiss();

                    // With discovery on, the address is queued for lookup behind the progress
                    // dialog. It reaches the list and the recent IPs only when discovery reports
                    // it back.
                    if ( m_Settings.IsDiscoveryEnabled() )
                    {
                        m_HostInfoCurrentLookup.Initialize(new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2("", 28253, dlgIpAdd.getIpAddressInput() ));
                        _DialogProgressCancelShow(getString(R.string.manuallyAddingIpText) + dlgIpAdd.getIpAddressInput(), getString(R.string.ipValidationText));
                        m_TaskLoopedNetDiscoveryMain.getNetDiscovery().ListHostsToDiscoverEntryInsert(m_HostInfoCurrentLookup.getDiscoveryProtocolHostInfo());
                    }
                    else
                    {
                        // With discovery off, the address is stored as recent and
                        // SAActivityDisplay starts straight away.
                        PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 hostInfo = new PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2("", 28253, dlgIpAdd.getIpAddressInput());
                        m_Settings.addRecentIpAddressToList(dlgIpAdd.getIpAddressInput());
                        ConnectByIp(hostInfo, false);
                    }
                }
                else
                {
                    // Invalid input shows a toast with the rejected text and closes the dialog, so
                    // the user has to reopen it to try again.
                    SAUtil.GuiMessageToastShow ( SAActivityConnect.this, getString(R.string.toastInvalidIpText) + dlgIpAdd.getIpAddressInput(), Toast.LENGTH_SHORT );
                dlgIpAdd.dismiss();
                }

            }
        });

        dlgIpAdd.show();
    }

    /**
     * Starts SAActivityDisplay for a result, passing the host info under EXTRA_MESSAGE.
     * EXTRA_MESSAGE2 is put only for auto-connect, so it is absent when the user taps an entry.
     */
    private void ConnectByIp(PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 hostInfo, boolean autoconnect)
    {
        Intent intent = new Intent(SAActivityConnect.this, SAActivityDisplay.class);

        intent.putExtra(EXTRA_MESSAGE,hostInfo);
        if ( autoconnect )
        {
            intent.putExtra(EXTRA_MESSAGE2,true);
        }

        startActivityForResult(intent, SHOW_CONNECTION_ERROR_REQUEST);

        return ;
    }

    /**
     * Posts to the UI thread, so callers on any thread can use it. It expands every group the
     * adapter has when the runnable executes.
     */
    private void ExpandAllListViewGroups()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < m_expandableListViewAdapter.getGroupCount(); i++)
                    m_listView.expandGroup(i);
            }
        });
    }

    private void _ConnectionMessageShow( String msgBoxTitle,
                                                 String msgBoxText)
    {
        // Non-cancelable dialog built from the two strings; only its positive button closes it.
        final SADialog dlgConnectionMsg = new SADialog(this, CONST.GuiDialogBrandingType.AndroidOS,
                msgBoxTitle,
                msgBoxText,
                getString(R.string.dlgInitialInfoPosButton), null);
        dlgConnectionMsg.setCancelable(false);
        dlgConnectionMsg.setPositiveButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dlgConnectionMsg.dismiss();
            }
        });
        dlgConnectionMsg.show();



        return ;
    }

    // -----------------------------------------------------------------------------
    private void _AlertMessageShow ()
    {
        // Non-cancelable startup dialog. If its checkbox is ticked when the button is pressed, the
        // startup dialog is turned off in settings.
        final SADialog dlgInitialInfo = new SADialog(this, CONST.GuiDialogBrandingType.AndroidOS,
                getString(R.string.dlgInitialInfoTitle),
                getString(R.string.dlgInitialInfoText),
                getString(R.string.dlgInitialInfoBtn), null);
        dlgInitialInfo.setCancelable(false);
        dlgInitialInfo.setPositiveButtonOnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dlgInitialInfo.getCheckBoxIsChecked())
                    SASettings.getInstance().EnableStartupMessageBox(false);
                dlgInitialInfo.dismiss();
            }
        });
        dlgInitialInfo.setCheckBoxText(getString(R.string.dlgInitialInfoCheckboxText));
        dlgInitialInfo.show();
    }

    // -----------------------------------------------------------------------------
    private void _DialogProgressCancelShow(final String Title, String Message)
    {
        // A new dialog is created on each call, replacing the reference to any earlier one.
        m_DialogProgressCancel = new ProgressDialog ( this );
        m_DialogProgressCancel.setTitle(Title);
        m_DialogProgressCancel.setMessage(Message);
        m_DialogProgressCancel.setCancelable(false);

        // Cancel shows a toast naming the title, then goes through _DialogProgressCancelDismiss.
        // That removes the host from the lookup list and clears bDoAutoConnect, so no connection
        // follows.
        m_DialogProgressCancel.setButton( DialogInterface.BUTTON_NEGATIVE, getString(R.string.dlgProgressCancelNegBtn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                SAUtil.GuiMessageToastShow( SAActivityConnect.this, Title + getString(R.string.dlgProgressCanceledToastText), Toast.LENGTH_SHORT );

                // we will not care about this server anymore
                _DialogProgressCancelDismiss();
            }
        });

        m_DialogProgressCancel.show();
        // Set only after show. From now on, OnAppDiscoveryThreadServerAvailable accepts only the
        // looked-up host.
        m_bDialogProgressCancelIsActive = true;

        return ;
    }

    // -----------------------------------------------------------------------------
    private void _DialogProgressCancelDismiss()
    {
        //remove from the server lookup list
        m_TaskLoopedNetDiscoveryMain.getNetDiscovery().ListHostsToDiscoverEntryRemove ( m_HostInfoCurrentLookup.getDiscoveryProtocolHostInfo().getIpAddress() );

        // The lookup entry is removed even when there is no dialog; the flags are reset only when
        // a dialog exists.
        if ( m_DialogProgressCancel != null )
        {
            m_DialogProgressCancel.dismiss();
            m_HostInfoCurrentLookup.bDoAutoConnect = false;
            m_bDialogProgressCancelIsActive = false;
        }
    }

    // -----------------------------------------------------------------------------
    private void OnAppDiscoveryThreadServerAvailable()
    {
        // Drains the discovered list until it returns null, so one message can handle several
        // hosts.
        while (true)
        {
            PROTOCOL_V3DDK_DISCOVERY_HOST_INFO_2 hostInfo = m_TaskLoopedNetDiscoveryMain.getNetDiscovery().ListHostsDiscoveredEntryRemove();

            if (hostInfo == null)
            {
                break;
            }

            // While the progress dialog waits, only the looked-up IP is added. Other discovered
            // hosts are taken off the queue and never shown.
            if (m_bDialogProgressCancelIsActive)
            {
                if (m_HostInfoCurrentLookup.getDiscoveryProtocolHostInfo().getIpAddress().equals(hostInfo.getIpAddress()))
                {
                    // substring(1) drops the first character of the address text before it is used
                    // for display and for the recent-IP list.
                    SAServerItem serverItem = new SAServerItem(hostInfo.getIpAddress().toString().substring(1), hostInfo.getHostname(), null, hostInfo);
                    m_expandableListViewAdapter.addEntry(serverItem);
                    ExpandAllListViewGroups();

                    m_Settings.addRecentIpAddressToList(serverItem.getIP());

                    // Must be read before _DialogProgressCancelDismiss, which clears
                    // bDoAutoConnect; reading it afterwards would never connect.
                    boolean bDoConnect = m_HostInfoCurrentLookup.bDoAutoConnect;

                    _DialogProgressCancelDismiss();

                    if (bDoConnect)
                    {
                        ConnectByIp(hostInfo, true);
                    }
                }
            }
            else
            {
                // With no pending lookup, every discovered host is listed.
                SAServerItem serverItem = new SAServerItem(hostInfo.getIpAddress().toString().substring(1), hostInfo.getHostname(), null, hostInfo);
                m_expandableListViewAdapter.addEntry(serverItem);
                ExpandAllListViewGroups();
            }
        }

        return ;
    }

    // -----------------------------------------------------------------------------
    private void OnAppDiscoveryThreadProgress()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Advances by 15 and wraps at 100: 0, 15, …, 90, then 105 % 100 gives 5.
                m_progressCounter = (m_progressCounter + 15) % 100;
                m_progressBarLeft.setProgress (m_progressCounter);
                // The right bar moves opposite the left: a counter of 15 gives 65. Java's % keeps
                // the sign, so any counter above 80 gives a negative value; for example 90 gives
                // -10.
                m_progressBarRight.setProgress((100-m_progressCounter-20)%100);
            }
        });
    }


    //-------------------------------------------------------------
    private void _AppDiscoveryInitialize()
    {
        // With discovery off, only the GUI is switched and the task and thread fields stay null.
        if (m_Settings.IsDiscoveryEnabled())
        {
            _ToggleAutoDiscoveryGui(true);

            NetDiscoveryMessageHandler m_NetDiscoveryMessageHandler = new NetDiscoveryMessageHandler();
            // Start lengthy operation in a Net Discovery thread

            m_TaskLoopedNetDiscoveryMain = new SATaskLoopedNetDiscoveryMain();
            // The task receives the handler before the loop starts, so its first messages already
            // have a target.
            m_TaskLoopedNetDiscoveryMain.Initialize(m_NetDiscoveryMessageHandler);

            m_ThreadTaskLoopedNetDiscovery = new PSThreadTaskLoop();
            m_ThreadTaskLoopedNetDiscovery.Start(m_TaskLoopedNetDiscoveryMain);
        }
        else
        {
            _ToggleAutoDiscoveryGui(false);
        }
    }


    //-------------------------------------------------------------
    private void OnAppDiscoveryPause()
    {
        // While discovery is enabled, the discovery GUI stays shown and the loop, if one exists,
        // is suspended.
        if (m_Settings.IsDiscoveryEnabled())
        {
            _ToggleAutoDiscoveryGui(true);
            if (m_ThreadTaskLoopedNetDiscovery != null)
            {
                m_ThreadTaskLoopedNetDiscovery.Suspend();
            }
        }
    }

    //-------------------------------------------------------------
    private void OnAppDiscoveryResume()
    {
        // Clearing the list first means entries come back only through new discovery reports.
        _ResetServerListView();

        if (m_Settings.IsDiscoveryEnabled())
        {
            if (m_ThreadTaskLoopedNetDiscovery != null)
            {
                _ToggleAutoDiscoveryGui(true);
                m_ThreadTaskLoopedNetDiscovery.Resume();
            }
            else
            {
                // The thread is still null only if discovery was off when startup was last tried,
                // so discovery is started here.
                _AppDiscoveryInitialize();
            }
        }
        else
        {
            _ToggleAutoDiscoveryGui(false);
        }
    }

    //-------------------------------------------------------------
    private void OnAppDiscoveryDestroy()
    {
        // Runs whenever a loop exists, even if discovery has since been turned off in settings.
        if (m_Settings.IsDiscoveryEnabled() || m_ThreadTaskLoopedNetDiscovery != null)
        {
            if (m_ThreadTaskLoopedNetDiscovery != null)
            {
                // A loop suspended by onPause is resumed before the exit request. Once the Wait
                // call returns, the field is cleared.
                m_ThreadTaskLoopedNetDiscovery.Resume();
                m_ThreadTaskLoopedNetDiscovery.RequestExit();
                m_ThreadTaskLoopedNetDiscovery.Wait();
                m_ThreadTaskLoopedNetDiscovery = null;
            }
        }
    }

    // set view visibility of gui for discovery on or off
    private void _ToggleAutoDiscoveryGui(boolean bDiscoveryOn)
    {
        // Looks up the header, add-IP button, discovery-on text and discovery-off button each time
        // it is called.
        TextView tvListViewHeader = (TextView) findViewById(R.id.tvListViewHeader);
        ImageView btnHeaderAddIp = (ImageView) findViewById(R.id.btnHeaderAddIp);
        TextView tvCDSDiscoveryOn = (TextView) findViewById(R.id.tvCDSDiscoveryOn) ;
        Button buttonCDSDiscoveryOff = (Button) findViewById(R.id.buttonCDSDiscoveryOff);

        // Discovery on shows the header text, add-IP button and discovery-on text, and hides the
        // discovery-off button; discovery off does the reverse.
        tvListViewHeader.setText( getString(bDiscoveryOn ? R.string.hostname : R.string.hostnameDiscoveryOff));

        btnHeaderAddIp.setVisibility( bDiscoveryOn ? View.VISIBLE : View.GONE);
        tvCDSDiscoveryOn.setVisibility( bDiscoveryOn ? View.VISIBLE : View.GONE);


        buttonCDSDiscoveryOff.setVisibility( bDiscoveryOn ? View.GONE : View.VISIBLE);

    }



    public void _ResetServerListView()
    {
        // A fresh adapter drops every listed server. tvCDS is made visible again.
        m_expandableListViewAdapter  = new SAExpandableListViewAdapter(this);
        m_listView.setAdapter( m_expandableListViewAdapter );
        findViewById(R.id.tvCDS).setVisibility(View.VISIBLE);

    }
}
