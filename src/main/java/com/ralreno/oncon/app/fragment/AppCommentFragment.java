/*
 * Shows an app's ratings and comments: a star-grade summary with per-star counts and bars, a paged
 * comment list inside a pull-to-refresh scroll view, and a bottom dialog for posting a comment.
 * Each network request runs on a new background thread through ApiUrls, and its result is posted
 * to CommentHandler, which applies it to the views on the handler's thread. The comments list is
 * shared by the adapter and the handler callbacks, and page records the last page merged into it.
 * onCreate must read the "data" argument before setupList runs, because every request uses its app
 * id.
 */
package com.ralreno.oncon.app.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.application.MyApplication;
import com.ralreno.oncon.data.AccountData;
import com.ralreno.oncon.data.CommentData;
import com.ralreno.oncon.data.PersonAppData;
import com.ralreno.oncon.widget.ElasticScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.ApiUrls;
import unnamed.ApiResult;
import unnamed.CommentAdapter;
import unnamed.GradeStats;
import unnamed.ListViewUtil;

/**
 * Serves as the click listener for the comment button and as the refresh and load-more listener of
 * the scroll view.
 */
public class AppCommentFragment extends Fragment implements
		OnClickListener, ElasticScrollView.OnRefreshListener {

	private ElasticScrollView scrollView;
	private CommentAdapter adapter;

	private Thread loadThread;
	private Thread loadMoreThread;

	private PersonAppData appData;
	private TextView avgGrade;
	private TextView totalGrade;
	private TextView fiveStarNum;
	private TextView fourStarNum;
	private TextView threeStarNum;
	private TextView twoStarNum;
	private TextView oneStarNum;
	private ProgressBar fiveStarPb;
	private ProgressBar fourStarPb;
	private ProgressBar threeStarPb;
	private ProgressBar twoStarPb;
	private ProgressBar oneStarPb;

	/**
	 * The adapter's backing list. It is changed in place (cleared, appended, prepended) and the
	 * adapter is then notified, so it must not be replaced by a new list.
	 */
	private ArrayList<CommentData> comments = new ArrayList<CommentData>();

	/**
	 * pageSize is both the request size and the test for more data: a reply of exactly 10 items
	 * leaves load-more open, and fewer closes it.
	 */
	private int pageSize = 10;
	/**
	 * Number of the last page merged into comments. loadMoreComments asks for page + 1 and only
	 * advances this when that page arrives.
	 */
	private int page = 1;

	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the fragment, and all result handling runs there.
	 */
	private CommentHandler handler = new CommentHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comment_listview,
				container, false);
		Button commentBtn = (Button) view.findViewById(R.id.appcenter_more_app_detail_comment_btn);
		commentBtn.setOnClickListener(this);
		scrollView = (ElasticScrollView) view.findViewById(R.id.elastsv);
		avgGrade = (TextView) view.findViewById(R.id.avg_grade);
		totalGrade = (TextView) view.findViewById(R.id.total_grade);
		fiveStarNum = (TextView) view.findViewById(R.id.five_star_num);
		fourStarNum = (TextView) view.findViewById(R.id.four_star_num);
		threeStarNum = (TextView) view.findViewById(R.id.three_star_num);
		twoStarNum = (TextView) view.findViewById(R.id.two_star_num);
		oneStarNum = (TextView) view.findViewById(R.id.one_star_num);
		fiveStarPb = (ProgressBar) view.findViewById(R.id.five_star_pb);
		fourStarPb = (ProgressBar) view.findViewById(R.id.four_star_pb);
		threeStarPb = (ProgressBar) view.findViewById(R.id.three_star_pb);
		twoStarPb = (ProgressBar) view.findViewById(R.id.two_star_pb);
		oneStarPb = (ProgressBar) view.findViewById(R.id.one_star_pb);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// setupList, and with it both initial requests, starts 1000 ms after the activity is
		// created.
		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				setupList();
			}
		}, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fragment needs a PersonAppData under the key "data" in its arguments. Every request
		// reads app_id from it.
		appData = (PersonAppData) getArguments().getSerializable("data");
	}

	/**
	 * The adapter is attached before any request starts. The handler callbacks call
	 * adapter.notifyDataSetChanged, and adapter is null until this runs.
	 */
	private void setupList() {
		adapter = new CommentAdapter(getActivity(), comments);
		scrollView.setAdapter(adapter);
		scrollView.setonRefreshListener(this);
		loadGradeStats();
		loadComments();
	}

	/**
	 * 加载评论列表
	 **/
	private void loadComments() {
		// 加载数据
		scrollView.showRefreshState(4);
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Always requests page 1. The reply replaces the list through MSG_COMMENT_LOADED,
				// and arg1 is left at 0.
				ApiResult result = new ApiUrls(getActivity()).getComments(MyApplication
						.getInstance().preferences.getAccountId(), appData.app_id,
						appData.app_version, 1, pageSize);
				if ("0".equals(result.getStatus())) {// 状态码0表示成功
					try {
						// If the cast or message creation throws, the exception is only logged and
						// no message is sent.
						ArrayList<CommentData> data = (ArrayList<CommentData>) result
								.getData();
						handler.obtainMessage(
								CommentHandler.MSG_COMMENT_LOADED, 0, 0, data)
								.sendToTarget();
					} catch (Exception e) {
						Log.e(AppConstants.TAG, e.getMessage(), e);
					}
				} else {
					handler.obtainMessage(CommentHandler.MSG_LOAD_FAILED)
							.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 发送评论
	 **/
	private void submitComment(final String comment, final int stars,
			final int isanonymous) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ApiResult result = new ApiUrls(getActivity()).submitComment(MyApplication
						.getInstance().preferences.getAccountId(), appData.app_id,
						appData.app_version, comment, stars, isanonymous);
				if ("0".equals(result.getStatus())) {// 状态码0表示成功
					try {
						// On success the new comment is rebuilt locally from the submitted values
						// instead of reloading the list. The handler then inserts it at the top.
						CommentData data = new CommentData();
						data.content = comment;
						// Stars are stored as text, so a rating of 4 becomes "4".
						data.grade = String.valueOf(stars);
						data.isanonymous = String.valueOf(isanonymous);
						data.mobile = AccountData.getInstance()
								.getBindphonenumber();
						// The creation time is the device clock, formatted as "yyyy-MM-dd
						// HH:mm:ss".
						java.util.Date currentTime = new java.util.Date(
								System.currentTimeMillis());
						// 格式化日期字符串
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						String dateString = formatter.format(currentTime);
						data.create_date = dateString;
						handler.obtainMessage(
								CommentHandler.MSG_COMMENT_SUMBIT, 0, 0, data)
								.sendToTarget();
					} catch (Exception e) {
						Log.e(AppConstants.TAG, e.getMessage(), e);
					}
				} else {
					handler.obtainMessage(CommentHandler.MSG_COMMENT_FAILED)
							.sendToTarget();
				}
			}
		}).start();

	}

	/**
	 * 加载评论统计
	 **/
	private void loadGradeStats() {
		// 加载数据
		new Thread(new Runnable() {

			@Override
			public void run() {
				ApiResult result = new ApiUrls(getActivity()).getGradeStats(MyApplication
						.getInstance().preferences.getAccountId(), appData.app_id);
				if ("0".equals(result.getStatus())) {// 状态码0表示成功
					try {
						GradeStats data = (GradeStats) result.getData();
						handler.obtainMessage(CommentHandler.MSG_STARS_LOADED,
								0, 0, data).sendToTarget();
					} catch (Exception e) {
						Log.e(AppConstants.TAG, e.getMessage(), e);
					}
				} else {
					handler.obtainMessage(CommentHandler.MSG_STARS_FAILED)
							.sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Fills the summary views. Counts pass through the rating_times and rating_num string
	 * resources, which need the fragment to be attached; the handler checks isAdded first.
	 */
	private void showGradeStats(GradeStats data) {
		avgGrade.setText(data.average);
		totalGrade.setText(getString(R.string.rating_times, data.total));
		fiveStarNum.setText(getString(R.string.rating_num, data.fiveStars));
		fourStarNum.setText(getString(R.string.rating_num, data.fourStars));
		threeStarNum.setText(getString(R.string.rating_num, data.threeStars));
		twoStarNum.setText(getString(R.string.rating_num, data.twoStars));
		oneStarNum.setText(getString(R.string.rating_num, data.oneStars));
		// The guard avoids division by zero. With no ratings the bars keep whatever progress they
		// had. Integer division truncates, so 3 five-star ratings out of 7 give 300 / 7 = 42.
		if (data.total > 0) {
			fiveStarPb.setProgress(data.fiveStars * 100 / data.total);
			fourStarPb.setProgress(data.fourStars * 100 / data.total);
			threeStarPb.setProgress(data.threeStars * 100 / data.total);
			twoStarPb.setProgress(data.twoStars * 100 / data.total);
			oneStarPb.setProgress(data.oneStars * 100 / data.total);
		}
	}

	/**
	 * 处理评论列表
	 **/
	private void onCommentsLoaded(int arg1, ArrayList<CommentData> data) {
		try {
			comments.clear();
			if (data != null && data.size() > 0) {
				comments.addAll(data);
			}
			adapter.notifyDataSetChanged();
			// The list view's height is recomputed from its rows after every change to comments.
			ListViewUtil.setListViewHeightBasedOnChildren(scrollView.listView);
			// Load-more stays open only when exactly pageSize items arrived. Zero items, or 7 with
			// pageSize 10, mark loading as finished.
			if (comments.size() == 0) {
				scrollView.setLoadMoreFinished(true);
			} else if (comments.size() == pageSize) {
				scrollView.setLoadMoreFinished(false);
			} else {
				scrollView.setLoadMoreFinished(true);
			}
			scrollView.onRefreshComplete();
		} catch (Exception e) {
			Log.e(AppConstants.TAG, e.getMessage(), e);
		}
	}

	/**
	 * 处理评论列表
	 **/
	private void onMoreCommentsLoaded(int arg1, ArrayList<CommentData> data) {
		try {
			if (data == null) {
				scrollView.setLoadMoreFinished(true);
				return;
			}
			// page takes the number of the page that actually arrived. For example, a reply to a
			// request for page 2 sets page to 2, so the next load-more asks for 3.
			page = arg1;
			comments.addAll(data);
			adapter.notifyDataSetChanged();
			ListViewUtil.setListViewHeightBasedOnChildren(scrollView.listView);
			// The test uses the size of this page, not the total. A page of 3 items closes
			// load-more, while a full page of 10 keeps it open.
			if (data.size() == 0) {
				scrollView.setLoadMoreFinished(true);
			} else if (data.size() == pageSize) {
				scrollView.setLoadMoreFinished(false);
			} else {
				scrollView.setLoadMoreFinished(true);
			}
		} catch (Exception e) {
			Log.e(AppConstants.TAG, e.getMessage(), e);
		}
	}

	/**
	 * Message codes must stay distinct, because handleMessage dispatches on them. arg1 carries the
	 * fetched page number for MSG_MORE_COMMENT_LOADED and is 0 otherwise.
	 */
	class CommentHandler extends Handler {
		private static final int MSG_COMMENT_LOADED = 3;
		private static final int MSG_LOAD_FAILED = 4;
		private static final int MSG_MORE_COMMENT_LOADED = 5;
		private static final int MSG_COMMENT_SUMBIT = 6;
		private static final int MSG_COMMENT_FAILED = 7;
		private static final int MSG_STARS_LOADED = 1;
		private static final int MSG_STARS_FAILED = 2;

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The load cases check isAdded, so replies that arrive after the fragment is detached
			// are dropped without touching resources.
			switch (msg.what) {
			case MSG_STARS_LOADED:
				if (isAdded()) {
					showGradeStats((GradeStats) msg.obj);
				}
				break;
			case MSG_COMMENT_LOADED:
				if (isAdded()) {
					onCommentsLoaded(msg.arg1, (ArrayList<CommentData>) msg.obj);
				}
				break;
			case MSG_MORE_COMMENT_LOADED:
				if (isAdded()) {
					onMoreCommentsLoaded(msg.arg1,
							(ArrayList<CommentData>) msg.obj);
				}
				break;
			case MSG_LOAD_FAILED:
				try {
					// A failed first-page or next-page request ends the refresh state and reopens
					// load-more, so the user can pull again to retry. page is not changed, so a
					// retried load-more asks for the same page.
					scrollView.onRefreshComplete();
					scrollView.setLoadMoreFinished(false);
				} catch (Exception e) {
					Log.e(AppConstants.TAG, e.getMessage(), e);
				}
				break;
			case MSG_COMMENT_SUMBIT:
				// The submitted comment goes in at index 0, ahead of the loaded pages. This case
				// does not check isAdded.
				CommentData data = (CommentData) msg.obj;
				comments.add(0, data);
				adapter.notifyDataSetChanged();
				ListViewUtil.setListViewHeightBasedOnChildren(scrollView.listView);
				break;
			}
		}
	}

	@Override
	public void onRefresh(View view) {
		// A pull-to-refresh reloads page 1 and resets page. The silent flag has no effect on the
		// request.
		loadFirstPage(false);

	}

	@Override
	public void onLoadMore(View view) {
		loadMoreComments();
	}

	/**
	 * page is reset before the request is sent, so a load-more started in the meantime asks for
	 * page 2.
	 */
	private void loadFirstPage(boolean silent) {
		page = 1;
		loadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				ApiResult result = new ApiUrls(getActivity()).getComments(MyApplication
						.getInstance().preferences.getAccountId(), appData.app_id,
						appData.app_version, 1, pageSize);
				if ("0".equals(result.getStatus())) {// 状态码0表示成功
					try {
						List<CommentData> data = (List<CommentData>) result
								.getData();
						handler.obtainMessage(
								CommentHandler.MSG_COMMENT_LOADED, 0, 0, data)
								.sendToTarget();
					} catch (Exception e) {
						Log.e(AppConstants.TAG, e.getMessage(), e);
					}
				} else {
					handler.obtainMessage(CommentHandler.MSG_LOAD_FAILED)
							.sendToTarget();
				}
			}
		});
		loadThread.start();
	}

	/**
	 * 加载下一页数据
	 **/
	private void loadMoreComments() {
		// nextPage is captured before the thread starts and travels back as arg1, so page only
		// moves when that page has arrived. From page 1 this requests page 2.
		final int nextPage = page + 1;
		loadMoreThread = new Thread(new Runnable() {

			@Override
			public void run() {
				ApiResult result = new ApiUrls(getActivity()).getComments(MyApplication
						.getInstance().preferences.getAccountId(), appData.app_id,
						appData.app_version, nextPage, pageSize);
				if ("0".equals(result.getStatus())) {// 状态码0表示成功
					try {
						List<CommentData> data = (List<CommentData>) result
								.getData();
						handler.obtainMessage(
								CommentHandler.MSG_MORE_COMMENT_LOADED, nextPage, 0,
								data).sendToTarget();
					} catch (Exception e) {
						Log.e(AppConstants.TAG, e.getMessage(), e);
					}
				} else {
					handler.obtainMessage(CommentHandler.MSG_LOAD_FAILED)
							.sendToTarget();
				}
			}
		});
		loadMoreThread.start();
	}

	/**
	 * Builds a bottom-anchored comment dialog. Confirm sends the text and rating, then dismisses
	 * the dialog without waiting for the result.
	 */
	private void showCommentDialog() {
		final Dialog dialog = new Dialog(getActivity(), R.style.CommentDialog);
		LayoutInflater inflater = (LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.comment_pop_layout, null);
		dialog.setContentView(view);

		final EditText commentEt = (EditText) view
				.findViewById(R.id.comment_content_et);
		final RatingBar ratingrb = (RatingBar) view
				.findViewById(R.id.comment_rating_rb);

		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnConfirm = (Button) view.findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String comment = commentEt.getText().toString();
				// The rating is cast to int, which truncates fractions, so 3.5 stars are sent as
				// 3.
				int stars = (int) ratingrb.getRating();
				// The anonymous flag is always sent as 0 from this dialog.
				submitComment(comment, stars, 0);
				dialog.dismiss();
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// The dialog is pinned to the bottom of the screen and stretched to the display's full
		// width.
		window.setGravity(Gravity.BOTTOM);
		Display d = (getActivity()).getWindowManager().getDefaultDisplay();
		lp = window.getAttributes();
		lp.width = d.getWidth();// 设置宽度
		window.setAttributes(lp);
		dialog.show();

	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view id. Only the comment button opens the dialog.
		switch (v.getId()) {
		case R.id.appcenter_more_app_detail_comment_btn:
			showCommentDialog();
			break;
		}
	}
}
