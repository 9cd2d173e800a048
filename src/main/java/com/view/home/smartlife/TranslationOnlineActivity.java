/*
 * Runs a two-tab screen whose tabs share one container, fgcontainer_fl, and switch by hiding one
 * fragment and showing the other rather than replacing either. onCreate calls initViews first,
 * because setDates and selectTab both use the manager and fragment fields it fills. setDates then
 * attaches the translation fragment. The dictionary fragment is created on the first tab click
 * unless the manager restored it, and each click also recolours the tab labels and underlines.
 */
package com.view.home.smartlife;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorletia.zeaken.xian.R;

/**
 * Hosts the online translation screen: TranslationFragment, and DictionaryFragment once its tab is
 * chosen, in fgcontainer_fl.
 */
public class TranslationOnlineActivity extends FragmentActivity implements View.OnClickListener {
    private FragmentManager fm;
    private DictionaryFragment dictionary;  //词典
    private TranslationFragment translation;  //在线翻译
    private TextView title;
    private ImageView left_side;
    private LinearLayout dictionary_ll,translation_ll;
    private FrameLayout fgcontainer_fl;
    private TextView translation_tv,dictionary_tv,linetranslation_tv,linedictionary_tv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_smartlife_translationonline_activity);
        initViews();
        setDates();
    }

    private void initViews(){
        // The manager and the fragment have to exist before setDates runs, because its transaction
        // uses both. After a rotation or restore the manager gives back the fragments it restored.
        fm=getSupportFragmentManager();
        translation=(TranslationFragment) fm.findFragmentByTag("translation");
        if(translation==null){
            translation=new TranslationFragment();
        }
        // This may stay null; selectTab creates and adds the fragment on demand, so no other code
        // here can assume it exists.
        dictionary=(DictionaryFragment) fm.findFragmentByTag("dictionary");
        title=(TextView) findViewById(R.id.title);
        left_side=(ImageView) findViewById(R.id.left_side);
        dictionary_ll=(LinearLayout) findViewById(R.id.dictionary_ll);
        translation_ll=(LinearLayout) findViewById(R.id.translation_ll);
        fgcontainer_fl=(FrameLayout) findViewById(R.id.fgcontainer_fl);
        translation_tv=(TextView) findViewById(R.id.translation_tv);
        dictionary_tv=(TextView) findViewById(R.id.dictionary_tv);
        linetranslation_tv=(TextView) findViewById(R.id.linetranslation_tv);
        linedictionary_tv=(TextView) findViewById(R.id.linedictionary_tv);

        left_side.setOnClickListener(this);
        dictionary_ll.setOnClickListener(this);
        translation_ll.setOnClickListener(this);
    }

    /**
     * Shows linedictionary_tv and attaches the translation fragment unless it was restored.
     */
    private void setDates(){
        title.setText("在线翻译");
        // Only the dictionary underline is made visible here; the tab text and underline colours
        // are first set by selectTab on a click.
        linedictionary_tv.setVisibility(View.VISIBLE);
        // isAdded is true for a fragment the manager restored, so skipping the add keeps a second
        // copy out of the container.
        if(!translation.isAdded()){
            FragmentTransaction ft=fm.beginTransaction();
            ft.add(R.id.fgcontainer_fl, translation, "translation");
            ft.commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from any view other than the three registered in initViews fall through with no
        // effect.
        switch(v.getId()){
            case R.id.left_side:
                finish();
                break;
            case R.id.dictionary_ll:
                selectTab(true);
                break;
            case R.id.translation_ll:
                selectTab(false);
                break;
        }
    }

    /**
     * 显示词典或在线翻译，标题和下划线标出当前的一页
     */
    private void selectTab(boolean isDictionary){
        FragmentTransaction ft=fm.beginTransaction();
        // The new fragment is added and then hidden or shown in the same transaction. Choosing the
        // translation tab first adds the dictionary and hides it at once, so only the translation
        // stays visible.
        if(dictionary==null){
            dictionary=new DictionaryFragment();
            ft.add(R.id.fgcontainer_fl, dictionary, "dictionary");
        }
        if(isDictionary){
            ft.hide(translation).show(dictionary);
        }else{
            ft.hide(dictionary).show(translation);
        }
        ft.commit();
        // The chosen tab gets the orderline colour on its text and underline, and the other tab
        // gets black text and the line colour underline. For example, isDictionary true gives
        // dictionary_tv and linedictionary_tv the on colour, translation_tv black text, and
        // linetranslation_tv the off colour.
        int on=getResources().getColor(R.color.orderline);
        int off=getResources().getColor(R.color.line);
        dictionary_tv.setTextColor(isDictionary ? on : Color.BLACK);
        translation_tv.setTextColor(isDictionary ? Color.BLACK : on);
        linedictionary_tv.setBackgroundColor(isDictionary ? on : off);
        linetranslation_tv.setBackgroundColor(isDictionary ? off : on);
    }
}
