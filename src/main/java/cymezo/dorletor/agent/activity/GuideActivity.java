/*
 * Shows the three guide layouts as pages of a ViewPager built in code; GameTaskHandler is set up
 * in onCreate and destroyed again in finish.
 */
package cymezo.dorletor.agent.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorletor.agent.R;

import java.util.ArrayList;
import java.util.List;

import cymezo.dorletor.agent.taskhandler.GameTaskHandler;

/**
 * 引导页：最后一页的 iv_start 进入视频启动页，checkBox1 为下载推荐
 */
public class GuideActivity extends Activity {

	/**
	 * Page order in the pager follows this array.
	 */
	private static final int[] PAGES = { R.layout.guide_page1, R.layout.guide_page2, R.layout.guide_page3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 引导页检查推荐应用是否已安装；游戏活动的 CymeZo 再以自己的上下文初始化
		GameTaskHandler.init(this);

		List<View> views = new ArrayList<View>();
		for (int page : PAGES) {
			// Inflated without a parent, so each page's root layout params are dropped and the
			// pager sets the page sizes.
			views.add(getLayoutInflater().inflate(page, null));
		}

		ViewPager viewPager = new ViewPager(this);
		setContentView(viewPager);
		viewPager.setAdapter(new ViewPagerAdapter(views, this));
	}

	@Override
	public void finish() {
		// 在下一个页面创建前释放引导页的处理器，游戏的处理器不随引导页销毁
		if (GameTaskHandler.getInstance() != null) {
			GameTaskHandler.getInstance().destroy();
		}
		super.finish();
	}
}
