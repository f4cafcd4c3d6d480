/*
 * Onboarding pager that shows four images chosen by the stored language, with a row of indicator
 * dots kept in step with the current page. The skip button's label changes to "start" on the last
 * page. Skip or start opens MainActivity. The login text opens LoginActivity with FROM set to
 * INTRO. Both paths finish this activity, so back does not return to the intro.
 */
package com.dravelin.camon.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravelin.camon.Camon.FromWhat;
import com.dravelin.camon.Camon.IntentKey;
import com.dravelin.camon.R;
import com.dravelin.camon.common.LoginPreference;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class IntroActivity extends BaseActivity implements View.OnClickListener
{
    private ViewPager mViewPager;
    private LinearLayout mPageMark;
    /**
     * Drawable resource ids filled in onInitData. Its size sets both the page count and the dot
     * count, and the dot loop, the adapter and the page listener all index into it.
     */
    private ArrayList<Integer> introList;

    private Button btnSkip;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
    }

    @Override
    public void onInitData()
    {
        introList = new ArrayList<Integer>();

        String language = LoginPreference.getInstance(this).getLANGUAGE();

        // "ko" in any case selects the Korean image set, and any other stored value selects the
        // default set. Both sets have four entries.
        if(language.equalsIgnoreCase("ko"))
        {
            introList.add(R.drawable.intro_img_01_kor);
            introList.add(R.drawable.intro_img_02_kor);
            introList.add(R.drawable.intro_img_03_kor);
            introList.add(R.drawable.intro_img_04_kor);
        }
        else
        {
            introList.add(R.drawable.intro_img_01);
            introList.add(R.drawable.intro_img_02);
            introList.add(R.drawable.intro_img_03);
            introList.add(R.drawable.intro_img_04);
        }
    }

    @Override
    public void onCreateView()
    {
        TextView btnGoLogin = (TextView) findViewById(R.id.btn_go_login);
        btnGoLogin.setOnClickListener(this);

        btnSkip = (Button) findViewById(R.id.btn_skip);
        btnSkip.setOnClickListener(this);

        mPageMark = (LinearLayout) findViewById(R.id.page_mark);

        // one page indicator per intro image, the first one active
        for(int i = 0; i < introList.size(); i++)
        {
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(i == 0)
            {
                iv.setLayoutParams(layoutParams);
                iv.setBackgroundResource(R.drawable.intro_indi_on);
            }
            else
            {
                // Only dots after the first get a 6-pixel left margin, so the spacing appears
                // between dots and not before the first.
                layoutParams.setMargins(6, 0, 0, 0);
                iv.setLayoutParams(layoutParams);
                iv.setBackgroundResource(R.drawable.intro_indi_off);
            }
            mPageMark.addView(iv);
        }

        mViewPager = (ViewPager) findViewById(R.id.viewpager_intro);
        // The adapter receives the same list object, so pages and dots always correspond by index.
        mViewPager.setAdapter(new IntroAdapter(mContext, introList));
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {

            }

            @Override
            public void onPageSelected(int position)
            {
                // Every dot is reset before the selected one is lit. This relies on mPageMark's
                // children matching introList indexes one-to-one, as built above.
                for(int i = 0; i < introList.size(); i++)
                {
                    mPageMark.getChildAt(i).setBackgroundResource(R.drawable.intro_indi_off);
                }
                mPageMark.getChildAt(position).setBackgroundResource(R.drawable.intro_indi_on);

                // With four images, position 3 is the last page, and only there does the button
                // read "start". Swiping back restores "skip".
                if(position == introList.size() - 1)
                {
                    btnSkip.setText(getString(R.string.start));
                }
                else
                {
                    btnSkip.setText(getString(R.string.skip));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btn_skip:
                goMainActivity();
                break;
            case R.id.btn_go_login:
                goLoginActivity();
                break;
        }
    }

    /**
     * Finishing here removes the intro from the back stack.
     */
    private void goLoginActivity()
    {
        Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
        intent.putExtra(IntentKey.FROM, FromWhat.INTRO);
        startActivity(intent);
        finish();
    }

    private void goMainActivity()
    {
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Inflates one page per image when the pager asks for it and removes it on destroy.
     * isViewFromObject compares by identity because instantiateItem returns the page view itself
     * as its key.
     */
    public class IntroAdapter extends PagerAdapter
    {
        private LayoutInflater mInflater;
        private ArrayList<Integer> mList;

        public IntroAdapter(Context context, ArrayList<Integer> list)
        {
            mInflater = LayoutInflater.from(context);
            mList = list;
        }

        @Override
        public int getCount()
        {
            return mList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            View view = mInflater.inflate(R.layout.item_viewpager_intro, container, false);

            ImageView introImage = (ImageView) view.findViewById(R.id.intro_image);
            introImage.setBackgroundResource(mList.get(position));

            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object)
        {
            // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping
            // existing ones.
            return POSITION_NONE;
        }
    }
}
