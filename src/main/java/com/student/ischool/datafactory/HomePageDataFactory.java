/*
 * Builds a home page list that holds one item, which lays out seven entry tiles in three rows and
 * sends a tap on a tile to the screen behind it. initRes fills the tile data during construction,
 * and readItems wraps that data in a single HomeInterfaceItem. One shared click listener picks the
 * target from the tile's position tag. Between onActivityCreate and onActivityDestroy, a broadcast
 * receiver listens for the location action and writes the received city into the title bar's text
 * view.
 */
package com.student.ischool.datafactory;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.student.ischool.R;
import com.student.ischool.activity.LaunchActivityManager;
import com.student.ischool.framework.model.PageInfo;
import com.student.ischool.data.SchoolSelector;
import com.student.ischool.framework.activity.BaseFrameActivity;
import com.student.ischool.framework.activity.ListBrowserActivity;
import com.student.ischool.login.LoginResultHandler;
import com.student.ischool.framework.itemdata.AbstractListItemData;
import com.student.ischool.framework.datafactory.AbstractMemListDataFactory;
import com.student.ischool.framework.util.AspireUtils;
import com.student.ischool.framework.view.TitleActionBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HomePageDataFactory extends AbstractMemListDataFactory
{
    /**
     * This is the action registerReceiver filters on. For the title to change, a broadcast must
     * carry this action and a "city" string extra.
     */
    public static String LOCATE_SUCCESS_ACTION = "locate.success";
    /**
     * These three arrays are parallel: entry i of each describes tile i. initRes reads all three
     * with one index, so they must keep the same order, and the logo and hint arrays must be at
     * least as long as the name array.
     */
    private int mLogoRes[];
    private String mInterfaceName[];
    private String mInterfaceHint[];
    /**
     * Holds the tile data built by initRes and shared with the HomeInterfaceItem. An entry's list
     * position becomes its tile's tag and selects the case in the click listener's switch.
     */
    private List<InterfaceData> mInterfaceDatas;
    private BroadcastReceiver mReceiver;
    public HomePageDataFactory(Activity activity, Collection list)
    {
        super(activity, list);
        // Runs in the constructor so the tile data is ready before any call to readItems.
        initRes();
    }

    @Override
    public void onActivityCreate(Bundle savedInstanceState)
    {
        super.onActivityCreate(savedInstanceState);

        ((ListBrowserActivity)mCallerActivity).getListView().setBackgroundColor(0xffefedec);
        // Pairs with the unregister call in onActivityDestroy.
        registerReceiver();
    }

    @Override
    public void onActivityDestroy()
    {
        super.onActivityDestroy();
        unregisterReceiver();
    }

    private void registerReceiver()
    {
        mReceiver = new LocationBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(LOCATE_SUCCESS_ACTION);
        mCallerActivity.registerReceiver(mReceiver, filter);
    }

    private void unregisterReceiver()
    {
        // The null check covers a destroy with no earlier onActivityCreate, when no receiver was
        // registered.
        if ( mReceiver != null )
        {
            mCallerActivity.unregisterReceiver(mReceiver);
        }
    }

    /**
     * Returns a new list with exactly one item on each call. All tiles are drawn by that one item,
     * not as separate rows.
     */
    public List<AbstractListItemData> readItems()
    {
        List<AbstractListItemData> datas = new ArrayList<AbstractListItemData>();
        datas.add(new HomeInterfaceItem(mInterfaceDatas));
        return datas;
    }

    private void initRes()
    {
        mInterfaceName = new String[]{"找培训", "找学校", "家长会", "快速查找", "成绩跟踪", "智能测评", "学校对比"};
        mLogoRes = new int[]{R.drawable.look_train, R.drawable.look_school, R.drawable.parents_meeting, R.drawable.search_logo, R.drawable.results_tracking, R.drawable.intelligent_evaluation, R.drawable.school_pk};
        mInterfaceHint = new String[]{"课外辅导、兴趣班", "幼儿园、中小学", "", "", "", "", ""};
        mInterfaceDatas = new ArrayList<InterfaceData>();
        // Empty hint strings are stored as they are; updateView hides the hint view for those
        // tiles.
        for ( int i=0; i<mInterfaceName.length; i++ )
        {
            InterfaceData data = new InterfaceData();
            data.interfacename = mInterfaceName[i];
            data.interfacelogo = mLogoRes[i];
            data.interfacehint = mInterfaceHint[i];
            mInterfaceDatas.add(data);
        }
    }

    final class InterfaceData
    {
        public String interfacename;
        public String interfacehint;
        public int interfacelogo;
    }

    /**
     * Draws every tile in one inflated layout. It keeps a reference to the shared tile list that
     * it was given.
     */
    final class HomeInterfaceItem extends AbstractListItemData
    {
        private List<InterfaceData> mDatas;

        public HomeInterfaceItem(List<InterfaceData> datas)
        {
            mDatas = datas;
        }

        @Override
        public View getView(int position, ViewGroup parent)
        {
            // The view is inflated with a null parent, then filled by updateView, so creating and
            // rebinding a view go through the same code.
            View view = mCallerActivity.getLayoutInflater().inflate(R.layout.home_interface_bar, null);
            updateView(view, position, parent);
            return view;
        }

        @Override
        public void updateView(View view, int position, ViewGroup parent)
        {
            // The rows hold 2, 2 and 3 tiles, seven slots in all. Tile ids repeat across rows, so
            // each tile lookup is done inside its own row view.
            int[] lineids = new int[]{R.id.line1, R.id.line2, R.id.line3};
            int[][] lineinterfaceids = new int[][]{{R.id.interface1, R.id.interface2}, {R.id.interface1, R.id.interface2},
                {R.id.interface1, R.id.interface2, R.id.interface3}};
            // index starts at -1 and is incremented before use, so the first slot reads entry 0.
            // For example, the third row's second tile (i=2, j=1) gets index 5.
            int index=-1;
            for ( int i=0; i<lineids.length; i++ )
            {
                View lineview = view.findViewById(lineids[i]);
                int[] lineinterfaceid = lineinterfaceids[i];
                for ( int j=0; j<lineinterfaceid.length; j++)
                {
                    View interfaceview = lineview.findViewById(lineinterfaceid[j]);
                    ImageView interfacelogo = (ImageView)interfaceview.findViewById(R.id.interfacelogo);
                    TextView interfacename = (TextView)interfaceview.findViewById(R.id.interfacename);
                    TextView interfacehint = (TextView)interfaceview.findViewById(R.id.interfacehint);
                    index++;
                    // If there are fewer entries than slots, the remaining slots keep their layout
                    // defaults. The break leaves only the current row, but later rows stop at
                    // their first slot because index only grows.
                    if ( index >= mDatas.size() )
                    {
                        break;
                    }
                    InterfaceData data = mDatas.get(index);
                    interfacelogo.setBackgroundResource(data.interfacelogo);
                    interfacename.setText(data.interfacename);
                    // A tile with an empty hint has its hint view set to GONE, so the name is laid
                    // out alone.
                    if ( AspireUtils.isEmpty(data.interfacehint) )
                    {
                        interfacehint.setVisibility(View.GONE);
                    }
                    else
                    {
                        interfacehint.setText(data.interfacehint);
                    }
                    interfaceview.setBackgroundResource(R.drawable.interface_selector);
                    // The tag stores the entry position as an Integer, and onClick unboxes it to
                    // choose the target.
                    interfaceview.setTag(index);
                    interfaceview.setOnClickListener(mInterfaceEventListener);
                }
            }
        }
    }

    /**
     * One listener serves every tile, and the tile's tag picks the case. For example, tag 4 sets
     * mustlogin and builds the score list intent, which is started only after a successful login.
     */
    private View.OnClickListener mInterfaceEventListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int index = (Integer)v.getTag();
            Intent intent = null;
            boolean mustlogin=false;
            switch (index)
            {
                case 0:
                    intent = LaunchActivityManager.getLaunchTrainCategorIntent(mCallerActivity,false);
                    break;
                case 1:
                    intent = LaunchActivityManager.getLaunchSchoolCategoryIntent(mCallerActivity,false);
                    break;
                case 2:
                    intent = LaunchActivityManager.getLaunchFamilyTabIntent(mCallerActivity);
                    break;
                case 3:
                    SchoolSelector selector = new SchoolSelector();
                    intent = SearchTabCreateFactory.getLaunchMeIntent(mCallerActivity, selector);
                    break;
                case 4:
                    mustlogin = true;
                    intent = LaunchActivityManager.getLaunchScoreListIntent(mCallerActivity);
                    break;
                case 5:
                    intent = LaunchActivityManager.getLaunchSmartTestIntent(mCallerActivity);
                    break;
                case 6:
                    intent = LaunchActivityManager.getLaunchCompareTabIntent(mCallerActivity);
                    break;
                default:
                    break;
            }
            // A tag outside 0 to 6 leaves intent null, so the tap does nothing.
            if ( intent != null )
            {
                if (mustlogin) {
                    // The intent is copied into a final local so the anonymous login handler can
                    // start it later.
                    final Intent temp = intent;
                    ((BaseFrameActivity)mCallerActivity).ensureLoggedUserUsing(new LoginResultHandler() {
                        @Override
                        public void onLoggedSuccess() {
                            mCallerActivity.startActivity(temp);
                        }

                        // On a failed login nothing is started and the home page stays as it is.
                        @Override
                        public void onLoggedFail() {

                        }
                    });
                } else {
                    mCallerActivity.startActivity(intent);
                }
            }
        }
    };

    /**
     * The city extra is read in onReceive, and the text is set through runOnUiThread.
     */
    private final class LocationBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String city = intent.getStringExtra("city");

            mCallerActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Assumes the caller's title bar is a TitleActionBar and shows the city in its
                    // text view.
                    TitleActionBar actionbar = (TitleActionBar)((BaseFrameActivity)mCallerActivity).getTitleBar();
                    TextView citiview = actionbar.getTextView();
                    citiview.setText(city);
                }

            });
        }
    }

    @Override
    public PageInfo getPageInfo()
    {
        // Returns null, since this in-memory list carries no page information.
        return null;
    }
}
