/*
 * Shows a fixed grid of website shortcuts and opens the chosen site inside WebActivity. onCreate
 * inflates the layout, and initViews then finds every shortcut row and registers this activity as
 * the row's click listener. The shared onClick looks at the clicked view's id to pick a URL and a
 * display title, and passes both as intent extras. The back arrow has its own inner listener that
 * only closes the screen.
 */
package com.view.home.food_etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

public class MobileNavigationActivity extends Activity implements View.OnClickListener{
    /**
     * Each row is a tappable shortcut. Its only job is to be registered in initViews; onClick
     * finds the site by view id, not through these fields.
     */
    private LinearLayout taobao_ll,tianmao_ll,vipshop_ll,mushroomstreet_ll,meilishuo_ll,quaro_ll,
            baidupostbar_ll,tencentweibo_ll,qzone_ll,douban_ll,headlinestoday_ll,neteasenews_ll,sohunews_ll
            ,sinanews_ll,cctvnews_ll,neteasemail_ll,dangdang_ll,subway_ll,haodoucaipu_ll,beautyfeel_ll;
    /**
     * Receives its text in setDates, so it has to be looked up before setDates runs.
     */
    private TextView title;
    private ImageView left_side;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_food_etc_mobilenavigation_activity);
        // This must come after setContentView, because findViewById searches only the layout that
        // has already been inflated and would return null before that.
        initViews();
    }

    private void initViews(){
        title = (TextView)findViewById(R.id.title);
        left_side = (ImageView)findViewById(R.id.left_side);
        // The back arrow is routed to the inner OnClickBacklistener rather than to this activity,
        // so the shared onClick never gets its clicks.
        left_side.setOnClickListener(new OnClickBacklistener());
        // Every row follows the same pattern: look up the view and register this activity as its
        // listener. A new row also needs a matching case in onClick, or tapping it opens
        // WebActivity with no extras.
        taobao_ll = (LinearLayout)findViewById(R.id.taobao_ll);taobao_ll.setOnClickListener(this);
        tianmao_ll = (LinearLayout)findViewById(R.id.tianmao_ll);tianmao_ll.setOnClickListener(this);
        vipshop_ll = (LinearLayout)findViewById(R.id.vipshop_ll);vipshop_ll.setOnClickListener(this);
        mushroomstreet_ll = (LinearLayout)findViewById(R.id.mushroomstreet_ll);
        mushroomstreet_ll.setOnClickListener(this);
        meilishuo_ll = (LinearLayout)findViewById(R.id.meilishuo_ll);meilishuo_ll.setOnClickListener(this);
        quaro_ll = (LinearLayout)findViewById(R.id.quaro_ll);quaro_ll.setOnClickListener(this);
        baidupostbar_ll = (LinearLayout)findViewById(R.id.baidupostbar_ll);
        baidupostbar_ll.setOnClickListener(this);
        tencentweibo_ll = (LinearLayout)findViewById(R.id.tencentweibo_ll);
        tencentweibo_ll.setOnClickListener(this);
        qzone_ll = (LinearLayout)findViewById(R.id.qzone_ll);qzone_ll.setOnClickListener(this);
        douban_ll = (LinearLayout)findViewById(R.id.douban_ll);douban_ll.setOnClickListener(this);
        headlinestoday_ll = (LinearLayout)findViewById(R.id.headlinestoday_ll);
        headlinestoday_ll.setOnClickListener(this);
        neteasenews_ll = (LinearLayout)findViewById(R.id.neteasenews_ll);
        neteasenews_ll.setOnClickListener(this);
        sohunews_ll = (LinearLayout)findViewById(R.id.sohunews_ll);
        sohunews_ll.setOnClickListener(this);
        sinanews_ll = (LinearLayout)findViewById(R.id.sinanews_ll);
        sinanews_ll.setOnClickListener(this);
        cctvnews_ll = (LinearLayout)findViewById(R.id.cctvnews_ll);
        cctvnews_ll.setOnClickListener(this);
        neteasemail_ll = (LinearLayout)findViewById(R.id.neteasemail_ll);
        neteasemail_ll.setOnClickListener(this);
        dangdang_ll = (LinearLayout)findViewById(R.id.dangdang_ll);dangdang_ll.setOnClickListener(this);
        subway_ll = (LinearLayout)findViewById(R.id.subway_ll);subway_ll.setOnClickListener(this);
        haodoucaipu_ll = (LinearLayout)findViewById(R.id.haodoucaipu_ll);
        haodoucaipu_ll.setOnClickListener(this);
        beautyfeel_ll = (LinearLayout)findViewById(R.id.beautyfeel_ll);
        beautyfeel_ll.setOnClickListener(this);
        // This is called last, because it writes to title, which is only non-null after the lookup
        // above.
        setDates();
    }

    private void setDates(){
        title.setText("手机导航");
    }

    @Override
    public void onClick(View view) {
        // One intent is built up front for every click. The matching case adds two extras, under
        // the keys url and title, and the launch itself happens once after the switch.
        Intent intent = new Intent(MobileNavigationActivity.this,WebActivity.class);
        switch (view.getId()){
            // The mapping is keyed only by view id, and an id's name need not describe its site.
            // For example, subway_ll and beautyfeel_ll carry the URLs and titles shown in their
            // cases. Check the case, not the id, when changing a link.
            case R.id.taobao_ll: intent.putExtra("url","https://m.taobao.com/");
                                 intent.putExtra("title","淘宝");break;
            case R.id.tianmao_ll: intent.putExtra("url","https://www.tmall.com/");
                                  intent.putExtra("title","天貓");break;
            case R.id.vipshop_ll:intent.putExtra("url","http://www.vip.com/");
                                 intent.putExtra("title","唯品会");break;
            case R.id.mushroomstreet_ll:intent.putExtra("url","http://www.mogujie.com");
                                        intent.putExtra("title","蘑菇街");break;
            case R.id.meilishuo_ll:intent.putExtra("url","http://www.meilishuo.com/");
                                   intent.putExtra("title","美丽说");break;
            case R.id.quaro_ll:intent.putExtra("url","http://www.zhihu.com/");
                               intent.putExtra("title","知乎");break;
            case R.id.baidupostbar_ll:intent.putExtra("url","http://tieba.baidu.com");
                                      intent.putExtra("title","百度贴吧");break;
            case R.id.tencentweibo_ll:intent.putExtra("url","http://t.qq.com/");
                                      intent.putExtra("title","腾讯微博");break;
            case R.id.qzone_ll:intent.putExtra("url","http://qzone.qq.com/");
                                intent.putExtra("title","QQ空间");break;
            case R.id.douban_ll:intent.putExtra("url","http://www.douban.com/");
                                intent.putExtra("title","豆瓣");break;
            case R.id.headlinestoday_ll:intent.putExtra("url","http://m.toutiao.com/");
                                        intent.putExtra("title","今日头条");break;
            case R.id.neteasenews_ll:intent.putExtra("url","http://news.163.com/");
                                     intent.putExtra("title","网易新闻");break;
            case R.id.sohunews_ll:intent.putExtra("url","http://news.sohu.com/");
                                  intent.putExtra("title","搜狐新闻");break;
            case R.id.sinanews_ll:intent.putExtra("url","http://news.sina.com.cn/");
                                  intent.putExtra("title","新浪新闻");break;
            case R.id.cctvnews_ll:intent.putExtra("url","http://tv.cntv.cn/live/cctv13");
                                  intent.putExtra("title","央视新闻");break;
            case R.id.neteasemail_ll:intent.putExtra("url","http://mail.163.com");
                                     intent.putExtra("title","网易邮箱");break;
            case R.id.dangdang_ll:intent.putExtra("url","http://m.dangdang.com");
                                  intent.putExtra("title","当当");break;
            case R.id.subway_ll:intent.putExtra("url","http://android.myapp.com/");
                                intent.putExtra("title","应用宝");break;
            case R.id.haodoucaipu_ll:intent.putExtra("url","http://www.haodou.com");
                                     intent.putExtra("title","好豆菜谱");break;
            case R.id.beautyfeel_ll:intent.putExtra("url","http://www.jiakaobaodian.com");
                                    intent.putExtra("title","考驾宝典");break;
            case R.id.left_side:finish();break;
        }
        // This runs after the switch for whatever id was clicked. An id with no matching case
        // starts WebActivity without url or title extras.
        startActivity(intent);
    }

    /**
     * Handles only the left_side id and finishes the activity to return to the previous screen.
     * Any other id falls through the switch and does nothing.
     */
    class OnClickBacklistener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.left_side : finish();break;
            }
        }
    }
}
