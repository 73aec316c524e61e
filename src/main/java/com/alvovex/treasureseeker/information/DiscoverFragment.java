/*
 * Shows a paged list of discoveries fetched from dynamic.discover.php, refreshed by pulling at the
 * top and extended by pulling at the bottom. loadDiscoveries sends the stored token, user id and
 * page number, and routes each result in one of two ways. A first page or an empty list goes
 * through the handler, which replaces the list and builds a new adapter. A later page goes through
 * a runOnUiThread block that appends only unseen items, and every failure ends in message 105.
 * onCreate builds the handler before onCreateView makes the first request. Between onStart and
 * onStop a timer posts a redraw message once a second.
 */
package com.alvovex.treasureseeker.information;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvovex.treasureseeker.MyApplication;
import com.alvovex.treasureseeker.R;
import com.alvovex.treasureseeker.detection.discovery.view.AddDynamicActivity;
import com.alvovex.treasureseeker.detection.discovery.view.DynamicActivity;
import com.alvovex.treasureseeker.information.adapter.DetectedAdapter;
import com.alvovex.treasureseeker.logic.http.active.ActiveBizManager;
import com.alvovex.treasureseeker.logic.http.httpresult.BaseResultParams;
import com.alvovex.treasureseeker.logic.http.httpresult.responseParams.ResultGetDiscoveryListParams;
import com.alvovex.treasureseeker.model.http.IResultCallBack;
import com.alvovex.treasureseeker.model.http.active.requestParams.GetDiscoveryListParams;
import com.alvovex.treasureseeker.model.item.DiscoveryItem;
import com.alvovex.treasureseeker.storage.SPreference;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayout;
import com.alvovex.treasureseeker.ui.widget.SwipyRefreshLayoutDirection;
import com.alvovex.treasureseeker.util.LogUtil;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Discovery list with pull-to-refresh at both ends. Handler codes: 104 takes the page it carries as
 * discoveries and builds the adapter, 105 only stops the spinner, 106 reloads from page 1, 107 points the adapter at
 * discoveries again and redraws.
 */
public class DiscoverFragment extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, SwipyRefreshLayout.OnRefreshListener
{
    /**
     * Tag for the refresh-direction log lines written in onRefresh.
     */
    private static final String logTag = DiscoverFragment.class.getSimpleName();
    private SwipyRefreshLayout refreshLayout; // 刷新布局
    private ListView listView; // 列表
    /**
     * Rebuilt by every 104 message and null until the first successful page-1 load, which is why
     * message 107 checks it before use.
     */
    private DetectedAdapter adapter; // 列表列配器

    /**
     * Created in onStart and cancelled and nulled in onStop, so it only ticks while the fragment
     * is started.
     */
    private Timer timer; // 窗口时间更新timer
    private Handler handler; // 消息处理

    private ImageView publishButton; // 上传按钮
    
    /**
     * Backs the adapter and is indexed directly by onItemClick; message 104 swaps in the result's
     * own list object, and later pages are added to that object in place.
     */
    private ArrayList<DiscoveryItem> discoveries = new ArrayList<DiscoveryItem>();
    /**
     * Last page asked for: a bottom pull raises it by one, while a top pull, message 106 and
     * onLogout set it back to 1.
     */
    private int page = 1;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built here, before onCreateView runs, because the first loadDiscoveries call can post to
        // it at once when no token is stored.
        initHandler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.layout_swipy_refresh_listview, container, false);

        // 刷新布局
        refreshLayout = (SwipyRefreshLayout)view.findViewById(R.id.swipy_refresh);
        // Pulls in either direction arrive in onRefresh.
        refreshLayout.setOnRefreshListener(this);

        // 上传按钮
        publishButton = (ImageView)view.findViewById(R.id.publish_dynamic);
        // Shown at start; onScrollStateChanged hides it while the list moves and shows it again
        // when scrolling stops.
        publishButton.setVisibility(View.VISIBLE);
       
        // 列表
        listView = (ListView)view.findViewById(R.id.swipy_refresh_listview);
        listView.setOnItemClickListener(this);
        // Only scroll-state changes are acted on, to toggle the publish button.
        listView.setOnScrollListener(this);

        // 列表
        listView = (ListView)view.findViewById(R.id.swipy_refresh_listview);
        listView = (ListView)view.findViewById(R.id.swipy_refresh_listview);

        // Requests whatever the field holds, which is 1 when the view is first created.
        loadDiscoveries(page);
       
        // 设置点击侦听器
        setClickListeners();

        return view;
    }
    
    /**
     * 设置点击侦听器
     */
    private void setClickListeners()
    {
    	publishButton.setOnClickListener(this);
    }

    /**
     * 下载发现活动列表
     * 
     */
	private void loadDiscoveries(final int page) 
	{
		// 获取token
		String token = SPreference.getInstance().getValue("token", "");
		
		// With no token nothing is requested and 105 only stops a running spinner, leaving the
		// list as it is.
		if (TextUtils.isEmpty(token)) 
		{
			// 未登录不处理
			handler.sendEmptyMessage(105);
		} 
		else 
		{
            // UID is read as an int with default 0 and sent as its decimal string, so 42 is sent
            // as "42".
            String userId=String.valueOf(SPreference.getInstance().getValue("UID", 0));
			GetDiscoveryListParams urlParams = new GetDiscoveryListParams();
			urlParams.token = token;
            urlParams.userId = userId;
            // The callback below tests the parameter page captured for this request, so a later
            // change to the field does not alter how this result is routed.
            urlParams.pageNumber = "" + page;
            // 开始请求
			ActiveBizManager.getInstance().getCommonPHP("dynamic.discover.php",urlParams, new IResultCallBack() 
			{
				@Override
				public void onResultBack(BaseResultParams bizResult) 
				{
					// A null result and a non-zero code are both handled as failure: the spinner
					// stops and the list is untouched.
					if (bizResult == null)
					{
						// 资料更新失败
						handler.sendEmptyMessage(105);
					} 
					else 
					{
						// The cast matches the class handed to getCommonPHP as its last argument.
						final ResultGetDiscoveryListParams resultParams = (ResultGetDiscoveryListParams) bizResult;
						
						// On success the branch depends on the requested page and on whether the
						// list is empty, not on what the result contains.
						if (resultParams.code == 0) 
						{
							// 更新发现活动列表成功
							if (page == 1 || discoveries == null || discoveries.isEmpty()) 
							{
								// 当前列表中没有时，此处发送成功请求可以初始化界面
								if (page == 1 || discoveries == null || discoveries.isEmpty()) 
								{
	                    	        // Empty list or page 1: 104 makes the page the list itself and
	                    	        // builds a new adapter on the UI thread.
									handler.obtainMessage(104, resultParams.discover).sendToTarget();
								}  
								else 
								{
									if (getActivity() != null)
									{
										getActivity().runOnUiThread(new Runnable()
										{
											@Override
											public void run()
											{	
												int size = resultParams.discover.size();
												if (size < 20)
												{
													refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
												}
												
												boolean changed = false;
												// 取新页数据
												for (int i = size - 1; i >= 0; i --)
												{
													DiscoveryItem item = resultParams.discover.get(i);
														
													if (!containsDiscovery(item))
													{
														// 不存在则追加到头部
														changed = true;
														discoveries.add(0, item);
													}
												}
												
												if (changed)
												{
													adapter.setmList(discoveries);
													adapter.notifyDataSetChanged();
												}
												
												refreshLayout.setRefreshing(false);
											}
										});						
									}								
								}
							} 
							else
							{
								if (getActivity() != null)
								{
									// Runs on the UI thread because it changes the list the
									// adapter shows and then calls notifyDataSetChanged.
									getActivity().runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											int size = resultParams.discover.size();
											// A short page narrows pulling to TOP, but a full page
											// leaves the direction as it was; only a later 104
											// message can widen it back to BOTH.
											if (size < 20)
											{
												refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
											}
											
											// Items already present are skipped; only unknown
											// ones are appended. Page X,Y,X with X known adds
											// only Y.
											boolean repeat = false;
											boolean needAdd = false;
											for (int i = 0; i < size; i ++)
											{
												DiscoveryItem item = resultParams.discover.get(i);
												if (containsDiscovery(item))
												{
													// 重复项不追加
													repeat = true;
												}
												else
												{
													needAdd = true;
													discoveries.add(item);
												}
											}
											
											// Nothing is redrawn when every item was already held,
											// but the spinner is still stopped below.
											if (needAdd)
											{
												adapter.notifyDataSetChanged();
											}
											
											refreshLayout.setRefreshing(false);
										}
									});	
								}
							}
						}
						else
						{
							// 资料更新失败
							handler.sendEmptyMessage(105);
						}
					}
				}
			}, ResultGetDiscoveryListParams.class);
		}
	}
	
	/**
	 * 通过对比id来判断当前活动是否已存在
	 * 
	 * @param discoveryItem 发现活动
	 * @return
	 */
	private boolean containsDiscovery(DiscoveryItem discoveryItem)
	{
		// A linear scan, so checking a page of k items against n held items costs up to n times k
		// comparisons.
		if (discoveries != null)
		{
			for (int i = 0; i < discoveries.size(); i ++)
			{
				// Items match on getDynamicId alone, so a newer copy of a held item with other
				// fields changed is not added.
				if (discoveries.get(i).getDynamicId()==(discoveryItem.getDynamicId()))
				{
					return true;
				}
			}
		}
		
		// A null or empty list reports false, so every incoming item counts as new.
		return false;
	}
    
    /**
     * 初始化消息处理
     */
    private void initHandler()
    {
    	// Created in onCreate, so it is bound to the looper of the thread running the fragment's
    	// lifecycle calls, and its cases touch views from there.
    	handler = new Handler()
    	{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					// 初始化界面
					case 104:
						{
							// The result list itself, not a copy, becomes discoveries, so pages
							// appended later change this same object.
							discoveries = (ArrayList<DiscoveryItem>) msg.obj;
							// A page shorter than 20 items counts as the last one. The
							// layout is limited to TOP, so pulling up no longer asks for
							// more; a full page allows both directions again.
							if (discoveries.size() < 20)
							{
								refreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
							}
							else
							{
								refreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
							}
							// A fresh adapter each time attaches the list view to the new list
							// object.
							adapter = new DetectedAdapter(getActivity() , discoveries);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							
							refreshLayout.setRefreshing(false);
						}
						break;
					case 105:
						// Used for every failed or skipped request so the spinner never stays
						// running.
						refreshLayout.setRefreshing(false);
						break;
					// 刷新发现活动
					case 106:
						{
							// Resetting the field before loading makes later bottom pulls count on
							// from page 1.
							page = 1;
							loadDiscoveries(page);
						}
						break;
						
					// 更新发现活动界面
					case 107:
						if (adapter != null) 
						{
							// Re-points the adapter at the current discoveries on every tick, so
							// it keeps following the field after a 104 message has replaced it.
							adapter.setmList(discoveries);
							adapter.notifyDataSetChanged();
						}
						break;
						
					default:
						break;
				}
			}
    	};
    }
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	// 启动发现活动定时器
    	startTimer();
    }
    
	/**
	 * 启动timer开始计算时间
	 */
	private void startTimer() 
	{
		// 定时器
		timer = new Timer();
		// Runs on the Timer's own thread, so it only posts 107 and leaves the views to the
		// handler.
		TimerTask task = new TimerTask() 
		{
			@Override
			public void run() 
			{
				handler.sendEmptyMessage(107);
			}
		};
		
		// 时间更新
		timer.schedule(task, 0 , 1000);
	}
    
    @Override
    public void onStop()
    {
    	super.onStop();
    	
    	// 停止定时器
    	stopTimer();
    }
    
	/**
	 * 停止timer
	 */
	private void stopTimer() 
	{
		// Nulling makes a second stop do nothing; a cancelled Timer cannot schedule again, so
		// startTimer always builds a new one.
		if (timer != null) 
		{
			timer.cancel();
			timer = null;
		}
	}
    
    @Override
    public void onDestroy()
    {
    	// 注销刷新广播接收器
		LocalBroadcastManager.getInstance(MyApplication.getInstance()).unregisterReceiver(refreshReceiver);
		super.onDestroy();
    }
   
	
	/**
	 * 接收刷新广播，刷新列表
	 */
	private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Any broadcast delivered to this receiver reloads from page 1 through message 106.
			handler.sendEmptyMessage(106);
		}
	};

	/**
	 * Tags the AddDynamicActivity launch in onClick so onActivityResult can tell that result apart
	 * from others.
	 */
	private int requestCode = 2305;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == this.requestCode)
		{
			if (resultCode == Activity.RESULT_OK)
			{

			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				
			}
			else
			{
				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}



	
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
			// 上传寻宝动态
			case R.id.publish_dynamic:
				// Opens the publish screen and waits for its result under requestCode.
				startActivityForResult(new Intent(getActivity(), AddDynamicActivity.class),requestCode);
				break;
					
			default:
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// 打开点击的动态
		DiscoveryItem discoveryItem = discoveries.get(position);
		
		// The clicked position indexes discoveries directly, which works because the adapter is
		// always given this same list.
		if (discoveryItem!=null)
		{
			Intent intent=new Intent(getActivity(), DynamicActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * 登录成功 更新数据
	 */
	public void onLogin()
	{
		// listView is set only in onCreateView, so a login before the view exists loads nothing; a
		// page-1 result always takes the replacing 104 path.
		if (listView != null) 
		{
			loadDiscoveries(1);
		}
	}
	
	/**
	 * 登出时，主要是清空信息
	 */
	public void onLogout()
	{
		// 支援判断，清空数据
		if (discoveries != null && discoveries.size() > 0 && getActivity() != null)
		{
			// The guard skips the work when there is nothing to clear or no host activity;
			// clearing and notifying happen together on the UI thread.
			getActivity().runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					discoveries.clear();
					page = 1;
					adapter.notifyDataSetChanged();
				}
			});
		}
	}
	
	@Override
	public void onRefresh(SwipyRefreshLayoutDirection direction)
	{
		if (direction == SwipyRefreshLayoutDirection.BOTTOM)
		{
			// 新增下一页请求
			LogUtil.i(logTag, "BOTTOM");
			// The next page, for example 3 after 2, is appended by the later-page branch, or
			// replaces the list if it is empty.
			page++;
			loadDiscoveries(page);
		}
		else if (direction == SwipyRefreshLayoutDirection.TOP)
		{
			// 重置原来页码请求
			LogUtil.i(logTag, "TOP");
			// The page-1 result takes the first-load path, which replaces the list and builds a
			// new adapter.
			page = 1;
			loadDiscoveries(page);
		}
		else
		{
			// BOTH is only logged; no request is made.
			LogUtil.i(logTag, "BOTH");
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		switch (scrollState)
		{
			// 当不滚动时
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				// At rest the publish button is shown again.
				publishButton.setVisibility(View.VISIBLE);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// Hidden while a finger drags the list and while it flings.
				publishButton.setVisibility(View.GONE);
				break;
				
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				publishButton.setVisibility(View.GONE);
				break;
		}
	}
	

	
}
