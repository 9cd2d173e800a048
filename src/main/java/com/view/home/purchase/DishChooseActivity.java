/*
 * Shows one shop's menu as two linked lists and builds an order from the dishes chosen.
 * initialized reads shopId and shopName from the intent and fires a Volley GET for the categories.
 * The response parses each category with its "goods" array into listFoodSortBean, and initAdapter
 * then binds the category ListView and the pinned-header dish list. Both adapters share the
 * mFoodList bag, and a ConcreteSubject through which this activity receives update() calls
 * carrying the running total and count. Tapping a category scrolls the dish list, and scrolling
 * the dish list re-highlights a category through updatePinnedHeader. The order button turns the
 * bag into a ShoppingCart for ConfirmOrderActivity.
 */
package com.view.home.purchase;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.view.home.food_etc.FoodInfoActivity;
import com.lorletia.zeaken.adapter.ShopOrderDishesExpandListViewAdapter;
import com.lorletia.zeaken.adapter.ShopOrderDishesListViewAdapter;
import com.lorletia.zeaken.base.CommonActivity;
import com.lorletia.zeaken.base.ConcreteSubject;
import com.lorletia.zeaken.base.ObserverState;
import com.lorletia.zeaken.base.ParseJsonUtil;
import com.lorletia.zeaken.base.ShoppingCart;
import com.lorletia.zeaken.bean.FoodBean;
import com.lorletia.zeaken.bean.FoodSortBean;
import com.lorletia.zeaken.netutils.VolleyRequestQueueManager;
import com.lorletia.zeaken.utils.DialogUtils;
import com.lorletia.zeaken.widget.BadgeView;
import com.lorletia.zeaken.widget.PinnedHeaderExpandableListView;
import com.lorletia.zeaken.xian.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点餐主界面
 *
 */
public class DishChooseActivity extends CommonActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        PinnedHeaderExpandableListView.OnHeaderUpdateListener,
        ObserverState {
    /**
     * Groups are the categories in listFoodSortBean order, so a group index here equals the row
     * index in lv_foodSort.
     */
    private PinnedHeaderExpandableListView lv_food;
    private ListView lv_foodSort;
    private List<FoodSortBean> listFoodSortBean;// 从json获取的数据
    private ShopOrderDishesExpandListViewAdapter expandListViewAdapter;
    private ShopOrderDishesListViewAdapter listViewAdapter;
    /**
     * Request code for the dish-detail screen; onActivityResult refreshes the totals only for this
     * code together with RESULT_OK.
     */
    private static int REQUEST_UPDATE_FOODINFO = 100;
    /**
     * Set in initialized and cleared in onDestroy only while it still points at the instance being
     * destroyed, so an older instance dying does not clear a newer one.
     */
    public static DishChooseActivity instance;
    private TextView tv_total;
    private Button iv_place_order;
    public List<ClipData.Item> items;
    private ImageView shopCart;
    private AnimationDrawable mAnimation;
    private ImageView mImageView;
    private BadgeView buyNumView;
    // 购物车数量
    private int totalSum;
    // 总花费
    private BigDecimal totalMoney;
    /**
     * Created anew on each successful load in initAdapter, with this activity attached as its
     * observer.
     */
    private ConcreteSubject mConcreteSubject;
    private String shopId, shopName;

    private RelativeLayout anim;

    // 购物车里的商品
    public Bag mFoodList = new HashBag();

    /**
     * selectPosition is the category just tapped, or -1 once updatePinnedHeader has used it;
     * oldPositiion is the row currently highlighted, which is reset on the next change.
     */
    private int selectPosition = 0, oldPositiion = 0;

    public List<FoodSortBean> getListFoodSortBean() {
        return listFoodSortBean;
    }

    @Override
    protected int getMainLayoutId() {
        return R.layout.home_purchase_online_order_activity;
    }

    @Override
    protected String getActivityTitle() {
        return "在线点餐";
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initViews() {
        // Starts empty so getListFoodSortBean returns a list rather than null before the response
        // arrives.
        listFoodSortBean = new ArrayList<FoodSortBean>();
        lv_food = (PinnedHeaderExpandableListView) this
                .findViewById(R.id.lv_food);
        lv_foodSort = (ListView) findViewById(R.id.lv_foodsort);
        lv_foodSort.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tap is remembered because the dish list may be unable to bring a short
                // trailing group to the top; updatePinnedHeader then highlights the tapped row
                // anyway.
                selectPosition = position;
                lv_food.setSelectedGroup(position);

            }
        });
        lv_food.setFastScrollAlwaysVisible(true);// 设置快速滚动条总是显示
        lv_food.setFastScrollEnabled(true);
        // 设置group的点击监听
        lv_food.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                return true;// 是否消耗掉事件
            }
        }, false);
        tv_total = (TextView) this.findViewById(R.id.tv_total);
        iv_place_order = (Button) this.findViewById(R.id.iv_place_order);
        shopCart = (ImageView) findViewById(R.id.iv_shopping);
        buyNumView = new BadgeView(this, shopCart);
        buyNumView.setTextColor(Color.WHITE);
        buyNumView.setBackgroundColor(Color.RED);
        buyNumView.setTextSize(12);
        anim = (RelativeLayout) findViewById(R.id.anim_layout);
        mImageView = (ImageView) findViewById(R.id.loadingIv);
        // The loading overlay animates until stopAnimation runs from the success, parse-error or
        // network-error path.
        mImageView.setBackgroundResource(R.anim.loading_anim);
        mAnimation = (AnimationDrawable) mImageView.getBackground();
        mAnimation.start();
        // The activity's onClick handles this button by building the cart.
        iv_place_order.setOnClickListener(this);

    }

    @Override
    protected void initialized() {
        mContext = this;
        instance = this;
        shopId = getIntent().getStringExtra("shopId");
        shopName = getIntent().getStringExtra("shopName");
        initNet();

    }

    /**
     * 联网获取数据
     */
    private void initNet() {

        // Each object in the returned "data" array is one category carrying its own "goods" array.
        String url = "http://api.shop-service.example/api/good/goodCategory?storeId=" + shopId
                + "&good=1";
        Log.d("my", url);
        JsonObjectRequest mRequest = new JsonObjectRequest(Request.Method.GET, url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A missing "success" key throws JSONException, which lands in the catch and
                    // shows the server-error dialog.
                    boolean stateCode = response.getBoolean("success");
                    // 重新获取商店的菜单列表
                    if (stateCode) {
                        JSONArray data = response.getJSONArray("data");
                        listFoodSortBean = ParseJsonUtil.getInstance(
                                FoodSortBean.class, data);
                        // Parsed category i is paired with raw object i to attach its goods, so
                        // the parsed list must keep the order of "data".
                        for (int i = 0; i < listFoodSortBean.size(); i++) {
                            // 获取Json数据源中的数组对象，用于获取其中的子元素
                            JSONArray foodJson = data.getJSONObject(i)
                                    .getJSONArray("goods");
                            List<FoodBean> foods = ParseJsonUtil.getInstance(
                                    FoodBean.class, foodJson);
                            Log.d("my", foods.toString());
                            listFoodSortBean.get(i).setFoodList(foods);
                        }
                        Log.d("my", listFoodSortBean.toString());
                    }

                    // 初始化adapter
                    initAdapter();

                    stopAnimation();

                } catch (JSONException e) {
                    Log.d("my", e.toString());

                    // Hides the overlay before the error dialog appears.
                    stopAnimation();

                    DialogUtils.showDialog(mContext, "服务器异常", 1);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("my", error.toString());

                stopAnimation();

                DialogUtils.showDialog(mContext, "服务器异常", 1);

            }
        });
        // The "foodinfo" tag lets onDestroy cancel this request.
        VolleyRequestQueueManager.addRequest(mRequest, "foodinfo");

    }

    /**
     * 初始化列表适配器，没有菜品时提示
     */
    protected void initAdapter() {
        // On this early return mConcreteSubject and both adapters stay null.
        if(listFoodSortBean == null || listFoodSortBean.size() == 0){
            DialogUtils.showDialog(mContext, "该店铺暂无菜品", 1);
            return;
        }
        mConcreteSubject = new ConcreteSubject();

        // 初始化适配器
        listViewAdapter = new ShopOrderDishesListViewAdapter(listFoodSortBean,
                this);

        // The dish adapter gets the cart icon, badge, shared bag and subject so that it can report
        // cart changes back through update().
        expandListViewAdapter = new ShopOrderDishesExpandListViewAdapter(
                listFoodSortBean, this, shopCart, buyNumView, mFoodList,
                mConcreteSubject);

        mConcreteSubject.attach(this);

        lv_foodSort.setAdapter(listViewAdapter);
        lv_foodSort.setDividerHeight(6);
        lv_food.setAdapter(expandListViewAdapter);

        // 展开所有选项
        deployExpandableListView(listFoodSortBean.size());
    }

    /**
     * 展开所有选项
     */
    private void deployExpandableListView(int size) {
        // Installs the activity as header, child-click and group-click listener, replacing the
        // inline group listener set in initViews.
        lv_food.setOnHeaderUpdateListener(this);
        lv_food.setOnChildClickListener(this);
        lv_food.setOnGroupClickListener(this);
        lv_food.setGroupIndicator(null);
        // Expands every category so that all dishes show at once.
        for (int i = 0; i < size; i++) {
            lv_food.expandGroup(i);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the detail screen returns, the total is recomputed from the adapter's price and
        // the badge from the bag's unit count, then the list is redrawn.
        if (requestCode == REQUEST_UPDATE_FOODINFO && resultCode == RESULT_OK) {
            update(expandListViewAdapter.getTotalPrice().doubleValue(), mFoodList.size());
            buyNumView.setText(mFoodList.size() + "");
            buyNumView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
            buyNumView.show();
            expandListViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取购物车对象
     *
     * @param productList
     * @return
     */
    @SuppressWarnings("unchecked")
    public ShoppingCart getFoodCart(Bag productList) {
        // Builds the cart from the distinct dishes in the bag, e.g. bag {A, A, B} gives foods [A,
        // B] and map A→2, B→1; the list follows HashBag iteration order, not the order dishes were
        // added.
        ShoppingCart cart = new ShoppingCart();
        Map<FoodBean, Integer> foodMap = new HashMap<FoodBean, Integer>();
        List<FoodBean> foods = new ArrayList<FoodBean>();

        Iterator<?> itr = productList.uniqueSet().iterator();

        while (itr.hasNext()) {
            FoodBean food = (FoodBean) itr.next();
            int count = productList.getCount(food);
            foods.add(food);
            foodMap.put(food, count);
        }

        // 更新购物车
        cart.setShopId(shopId);
        cart.setShopName(shopName);
        cart.setFoods(foods);
        cart.setFoodMap(foodMap);
        cart.setType("1");// 1:点餐 2:到店付
        cart.setDesk("1");// 桌号
        // Both totals come from the last update() call, not from this bag.
        cart.setTotalNum(totalSum + "");
        cart.setTotalPrice(totalMoney + "");

        return cart;

    }

    @Override
    protected void onStop() {
        // Dialogs are closed whenever the screen stops, pauses or is destroyed.
        DialogUtils.hideDialog();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled by tag, so Volley does not deliver their callbacks after
        // the activity is destroyed; a stop alone keeps them, so the menu still loads on return.
        VolleyRequestQueueManager.cancelRequest("creatOrderRequest");
        VolleyRequestQueueManager.cancelRequest("foodinfo");
        stopAnimation();
        if (instance == this) {
            instance = null;
        }

        DialogUtils.hideDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {

        DialogUtils.hideDialog();
        super.onPause();
    }

    // 停止动画
    private void stopAnimation() {
        // Does nothing when the animation has already stopped, so repeated calls from callbacks
        // and onDestroy are harmless.
        if (mAnimation.isRunning()) {
            mAnimation.stop();
            anim.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 确定下单
            case R.id.iv_place_order:
                // An empty bag shows a prompt instead of opening the confirmation screen.
                if (mFoodList == null || mFoodList.size() <= 0) {
                    DialogUtils.showDialog(this, "请选择商品", 1);
                    return;
                }
                ShoppingCart cart = getFoodCart(mFoodList);
                Bundle b = new Bundle();
                // The cart travels as a Serializable under key "map", the same key used by
                // GotoShopPayOrderInfoActivity.
                b.putSerializable("map", cart);
                startActivity(ConfirmOrderActivity.class, b);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public View getPinnedHeader() {
        // Uses the same layout as a category row; updatePinnedHeader fills its tv_foodSortName.
        View headerView = getLayoutInflater().inflate(
                R.layout.item_foodsort_layout, null);
        headerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return headerView;
    }

    @Override
    public void updatePinnedHeader(View headerView, int firstVisibleGroupPos) {
        TextView textView = (TextView) headerView
                .findViewById(R.id.tv_foodSortName);
        // 更新paientPostion的数据
        FoodSortBean productType = (FoodSortBean) expandListViewAdapter
                .getGroup(firstVisibleGroupPos);
        textView.setText(productType.getName());
        // 列表点击选项改变背景
        if (firstVisibleGroupPos >= selectPosition) {
        } else {
            firstVisibleGroupPos = selectPosition;
        }
        changeItemBackground(oldPositiion, firstVisibleGroupPos);

        oldPositiion = firstVisibleGroupPos;
        // Clearing the tap lets later scrolls highlight whatever group reaches the top.
        selectPosition = -1;
    }

    /**
     * 改变每个选项的背景
     *
     * @param oldPosition
     * @param newPosition
     */
    private void changeItemBackground(int oldPosition, int newPosition) {
        // Reads the field oldPositiion, which its only caller also passes in as oldPosition.
        View oldCateView = getViewByPosition(oldPositiion, lv_foodSort);
        View cateView = getViewByPosition(newPosition, lv_foodSort);
        // 老选项的背景设置为普通背景
        oldCateView.setBackgroundColor(getResources().getColor(
                R.color.whitesmoke));
        // 设置选项的背景为选中背景
        cateView.setBackgroundResource(R.drawable.selector_choose_eara_ite);

        // 列表滚到指定的位置
        int lastVisibalePosition = lv_foodSort.getLastVisiblePosition();
        int firstVisibalePosition = lv_foodSort.getFirstVisiblePosition();
        if (newPosition >= lastVisibalePosition) {
            lv_foodSort.setSelection(newPosition);
        } else if (firstVisibalePosition >= newPosition) {
            lv_foodSort.setSelection(newPosition);
        }
        listViewAdapter.setSelected(newPosition);
    }

    /**
     * 根据一个位置获取view
     *
     * @param pos
     * @param listView
     * @return
     */
    public View getViewByPosition(int pos, ListView listView) {
        // 得到第一个展示的view的position
        int firstListItemPosition = listView.getFirstVisiblePosition();

        // 得到最后一个展示的view的position
        int lastListItemPosition = firstListItemPosition
                + listView.getChildCount() - 1;
        // Visible rows return the live child, e.g. with first 4 and 6 children, pos 6 gives child
        // 2; other rows get a fresh detached view from the adapter, so styling it changes nothing
        // on screen.
        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            // 得到要跟新的item的view
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * 消耗group的点击事件，防止分组被收起
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        return true;
    }

    /**
     * 跳转到商品详情页
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Only the group and child positions are passed, not the dish itself.
        Intent intent = new Intent(this, FoodInfoActivity.class);
        intent.putExtra("groupPosition", groupPosition);
        intent.putExtra("childPosition", childPosition);
        // SINGLE_TOP reuses the detail screen if it is already on top instead of stacking another
        // copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, REQUEST_UPDATE_FOODINFO);
        // Returns false, so the click is reported as not handled.
        return false;
    }

    /**
     * 更新购物车数量以及总花费
     */
    @Override
    public void update(double totalPrice, int sum) {
        // new BigDecimal(double) keeps the exact binary value before half-up rounding, e.g. 12.345
        // is stored as 12.3449999… and shows as 12.34.
        BigDecimal bd = new BigDecimal(totalPrice).setScale(2,
                BigDecimal.ROUND_HALF_UP);
        totalMoney = bd;
        // getFoodCart copies these two values into the cart instead of recounting the bag.
        totalSum = sum;
        tv_total.setText("￥" + bd);
    }

}
