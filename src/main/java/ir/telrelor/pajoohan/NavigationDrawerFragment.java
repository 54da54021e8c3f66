/*
 * Hosts a ListView drawer whose rows it builds itself and reports each pick, by list position, to
 * the activity it is attached to. onAttach keeps that activity as the callback. onCreateView
 * inflates the list and sends taps to selectItem. setUp must be given the DrawerLayout before the
 * drawer can be opened or closed, and setAdapterWPic fills the rows once the view exists.
 * selectItem checks the row, closes the drawer and calls back, and it skips each of those steps
 * whose part is still null.
 */
package ir.telrelor.pajoohan;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the main screens. Its rows are the LiteListModel items of lists, whose
 * types NavigationDrawerEvents acts on; a pick is handed to the host activity by its position.
 */
public class NavigationDrawerFragment extends Fragment {

	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int position);
	}

	private NavigationDrawerCallbacks mCallbacks;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerListView;
	private View mFragmentContainerView;
	List<LiteListModel> lists = new ArrayList<LiteListModel>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// NavigationDrawerCallbacks, so such a host fails as soon as the fragment is attached.
		mCallbacks = (NavigationDrawerCallbacks) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The first pick is made once here; NavigationDrawerEvents only records it (type 1).
		selectItem(0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout's root must be a ListView, because it is cast and returned as the fragment's
		// whole view.
		mDrawerListView = (ListView) inflater.inflate(
				R.layout.fragment_navigation_drawer, container, false);
		mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(position);
			}
		});
		return mDrawerListView;
	}

	/**
	 * Until this runs, mDrawerLayout is null: isDrawerOpen then returns false, but openDrawer and
	 * closeDrawer would throw.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;
	}

	/**
	 * Row 0 is the header (home); then one row for each drawer action, with a divider under the
	 * last row of each group.
	 */
	public void setAdapterWPic() {
		// Clearing first keeps a second call from adding the rows twice.
		lists.clear();
		// The position sent to the callback is the index in lists, which here is the type minus
		// one, e.g. nav_books sits at position 3 with type 4. A divided value of 1 ends a group:
		// after the header, books, history and settings.
		addRow(R.string.app_name, 1, R.drawable.ic_launcher, 1);
		addRow(R.string.nav_titles, 2, R.drawable.folder, 0);
		addRow(R.string.nav_search, 3, R.drawable.nav_search, 0);
		addRow(R.string.nav_books, 4, R.drawable.jeld, 1);
		addRow(R.string.nav_bookmarks, 5, R.drawable.ic_bookmarked, 0);
		addRow(R.string.nav_history, 6, R.drawable.book, 1);
		addRow(R.string.nav_settings, 7, R.drawable.nav_settings, 1);
		addRow(R.string.nav_store, 8, R.drawable.nav_store, 0);
		addRow(R.string.nav_site, 9, R.drawable.nav_web, 0);
		addRow(R.string.nav_comment, 10, R.drawable.nav_comment, 0);
		addRow(R.string.nav_about, 11, R.drawable.nav_about, 0);
		// mDrawerListView is only set in onCreateView, so this must not be called before the view
		// is made.
		mDrawerListView.setAdapter(new NavigationDrawerAdapter(getActivity(), lists));
	}

	private void addRow(int title, int type, int pic, int divided) {
		LiteListModel model = new LiteListModel();
		model.setTitle(getString(title));
		model.setType(type);
		model.setPic(pic);
		model.setDivived(divided);
		lists.add(model);
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	public void openDrawer() {
		mDrawerLayout.openDrawer(mFragmentContainerView);
	}

	public void closeDrawer() {
		mDrawerLayout.closeDrawer(mFragmentContainerView);
	}

	/**
	 * In onCreate neither view exists yet, so selectItem(0) there only reaches the callback, which
	 * onAttach has already set.
	 */
	private void selectItem(int position) {
		if (mDrawerListView != null) {
			mDrawerListView.setItemChecked(position, true);
		}
		if (mDrawerLayout != null) {
			closeDrawer();
		}
		if (mCallbacks != null) {
			mCallbacks.onNavigationDrawerItemSelected(position);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so that a pick made after detach is not sent to the old activity.
		mCallbacks = null;
	}
}
