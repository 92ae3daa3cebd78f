/*
 * Shows a popup menu of song or playlist actions beside a given view and carries out the chosen
 * action on a list of items. The clicked row's view tag, compared ignoring case, picks the action.
 * Download and queue actions loop over the list, while playlist actions call PlaylistManager and
 * then refresh the given adapter with ApiManager's current playlists. State sits in static fields
 * that each showPopup call overwrites, so only one popup is tracked at a time. Placement depends
 * on orientation and on how far down the screen the anchor view sits.
 */
package com.welritro.cms.front.and;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.econet.musicplayer.R;
import com.welritro.cms.front.PlaylistManager;
import com.welritro.cms.front.and.core.ApiManager;
import com.welritro.cms.front.and.core.AppSession;
import com.welritro.cms.front.controls.ItemOptionsMenu;
import com.welritro.cms.front.controls.ResultsAdapter;
import com.sollalio.MediaPlaybackController;

import dm.audiostreamer.MediaMetaData;

import java.util.ArrayList;

public class SongActionPopup {

	/**
	 * Static and overwritten by each showPopup; showProgress and dpToPx read it, so they need
	 * showPopup to have run first.
	 */
	private static Activity activity;
	private static PopupWindow popupWindow;
	/**
	 * Kept so the playlist-removal branch can pass it to ResultsAdapter.setItems as the selected
	 * item.
	 */
	private static com.welritro.cms.front.and.model.Item selectedItem;
	private static String pendingTitle = "";
	private static String lastTag = "";

	/**
	 * items and images build the menu rows, list holds the items the actions work on, and pView
	 * anchors the placement. The edit and remove actions cast pAdapter to
	 * PlaylistsFragment.PlaylistAdapter, while playlist removal refreshes it only when it is a
	 * ResultsAdapter.
	 */
	public static void showPopup(final Activity anchor, String[] items, Integer[] images, final com.welritro.cms.front.and.model.Item selected, final ArrayList<com.welritro.cms.front.and.model.Item> list, View pView, final RecyclerView.Adapter pAdapter) {
		activity = anchor;
		selectedItem = selected;
		int screenHeight = 0;
		final int[] location = new int[2];
		DisplayMetrics displayMetrics = null;
		int percent = 0;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

		final View popup = inflater.inflate(R.layout.n_layout_popupwindow, null);

		LinearLayout headerLayout = (LinearLayout) popup.findViewById(R.id.mainheaderlayout);
		int bg = Color.parseColor("#D3C11B");
		headerLayout.setBackgroundColor(bg);

		ListView lv = (ListView) popup.findViewById(R.id.popuplist);
		lv.setAdapter(new ItemOptionsMenu(activity, items, images));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// The row's tag, not its position, picks the action; each branch dismisses the
				// popup first, and failures inside a branch's try are only logged.
				String tag = (String) view.getTag();
						if (tag != null && tag.equalsIgnoreCase("Download All")) {
									try {
										popupWindow.dismiss();
										// Starts one download per item in the list, skipping null
										// entries.
										if (list != null && list.size() > 0) {
											for (int i = 0; i < list.size(); i++) {
												com.welritro.cms.front.and.model.Item current = list.get(i);
												if (current != null) {
													ApiManager.getInstance(activity)
															.downloadContent(activity, current);
												}
											}
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

						} else if (tag != null && tag.equalsIgnoreCase("play")) {
									try {
										popupWindow.dismiss();
										if (list != null && list.size() > 0) {
											// Every item in the list becomes a MediaMetaData
											// track, and the batch then replaces the player's
											// current tracks; "play" and "play All" do exactly the
											// same work.
											ArrayList<MediaMetaData> tracks = new ArrayList<MediaMetaData>();
											for (int i = 0; i < list.size(); i++) {
												com.welritro.cms.front.and.model.Item current = list.get(i);
												// The item's date fills three constructor slots, and
												// the current AppSession offline flag goes with each
												// track.
												MediaMetaData track = new MediaMetaData(current.label,
														current.link, current.thumbnail, current.sort, current.date, current.date, current.date,
														"hello", current.path, "sseemore", current.selected, current.note, current.extra, current, AppSession.offlineMode);
												tracks.add(track);
											}
											MediaPlaybackController.replaceTracks(activity.getApplicationContext(), tracks);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

						} else if (tag != null && tag.equalsIgnoreCase("play All")) {
									try {
										popupWindow.dismiss();
										if (list != null && list.size() > 0) {
											ArrayList<MediaMetaData> tracks = new ArrayList<MediaMetaData>();
											for (int i = 0; i < list.size(); i++) {
												com.welritro.cms.front.and.model.Item current = list.get(i);
												MediaMetaData track = new MediaMetaData(current.label,
														current.link, current.thumbnail, current.sort, current.date, current.date, current.date,
														"hello", current.path, "sseemore", current.selected, current.note, current.extra, current, AppSession.offlineMode);
												tracks.add(track);
											}
											MediaPlaybackController.replaceTracks(activity.getApplicationContext(), tracks);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}

						} else if (tag != null && tag.equalsIgnoreCase("Play Next")) {
										try {
											popupWindow.dismiss();
											if (list != null && list.size() > 0) {
												ArrayList<MediaMetaData> tracks = new ArrayList<MediaMetaData>();
												for (int i = 0; i < list.size(); i++) {
													com.welritro.cms.front.and.model.Item current = list.get(i);
													MediaMetaData track = new MediaMetaData(current.label,
															current.link, current.thumbnail, current.sort, current.date, current.date, current.date,
															"hello", current.path, "sseemore", current.selected, current.note, current.extra, current, AppSession.offlineMode);
													tracks.add(track);
												}
												// Same conversion as play, but the tracks go to
												// appendTracks instead of replaceTracks.
												MediaPlaybackController.appendTracks(activity.getApplicationContext(), tracks);
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}

						} else if (tag != null && tag.equalsIgnoreCase("Add To Queue")) {
										try {
											popupWindow.dismiss();
											if (list != null && list.size() > 0) {
												ArrayList<MediaMetaData> tracks = new ArrayList<MediaMetaData>();
												for (int i = 0; i < list.size(); i++) {
													com.welritro.cms.front.and.model.Item current = list.get(i);
													MediaMetaData track = new MediaMetaData(current.label,
															current.link, current.thumbnail, current.sort, current.date, current.date, current.date,
															"hello", current.path, "sseemore", current.selected, current.note, current.extra, current, AppSession.offlineMode);
													tracks.add(track);
												}
												// Same conversion again, passed to addTracks.
												MediaPlaybackController.addTracks(activity.getApplicationContext(), tracks);
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}

						} else if (tag != null && tag.equalsIgnoreCase("Add to Playlist")) {
										try {
											popupWindow.dismiss();
											if (list != null && activity != null) {
												// The progress dialog brackets a PlaylistManager
												// call that runs directly on the click thread.
												showProgress();
												PlaylistManager.addToPlaylist(activity, list);
												hideProgress();
											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}

						} else if (tag != null && tag.equalsIgnoreCase("Remove from playlist")) {
										try {
											popupWindow.dismiss();
											if (list != null && activity != null) {
												// After the removal call, every playlist's children
												// are compared by subtitle, ignoring case, with the
												// first item of list. Each match is removed, and the
												// adapter is reloaded with that playlist's children,
												// but only when pAdapter is a ResultsAdapter and at
												// least one playlist exists.
												PlaylistManager.removeFromPlaylist(activity, list);
												ArrayList<com.welritro.cms.front.and.model.Item> listPlaylist = ApiManager.getInstance(activity).getPlaylists();
												if (pAdapter instanceof ResultsAdapter &&
														listPlaylist != null && listPlaylist.size() > 0) {

													for (int i = 0; i < listPlaylist.size(); i++) {
														com.welritro.cms.front.and.model.Item cPlaylist = listPlaylist.get(i);
														if (cPlaylist != null && cPlaylist.children.size() > 0) {
															for (int j = 0; j < cPlaylist.children.size(); j++) {
																if (cPlaylist.children.get(j).subtitle.equalsIgnoreCase(
																		list.get(0).subtitle)) {
																	cPlaylist.children.remove(j);
																	((ResultsAdapter)pAdapter).setItems(
																			listPlaylist.get(i).children, selectedItem);

																}
															}
														}
													}
												}

											}
										} catch (Exception ex) {
											ex.printStackTrace();
										}

						} else if (tag != null && tag.equalsIgnoreCase("edit")) {
							popupWindow.dismiss();
							try {
								// The field is pre-filled with the playlist's current name, taken
								// from selected.link.
								final EditText text = new EditText(activity);
								if (selected != null) {
									text.setText(selected.link);
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setMessage("Enter Playlist name")
										.setView(text)
										.setPositiveButton("Update", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												try {
													// Concatenating with "" turns the Editable into a
													// String, so str is never null here; an empty name
													// shows a toast and returns before any rename.
													String str = text.getText() + "";
													if (str == null || str.equals("")) {
														Toast.makeText(activity, "Enter name", Toast.LENGTH_LONG).show();
														return;
													} else {
														// The new name is written into the selected playlist,
														// appended to list for renamePlaylist, so it keeps the
														// new name even if the call fails.
														selected.link = str;
														list.add(selected);
														String res = PlaylistManager.renamePlaylist(activity, list);
														// On a "success" result the adapter is reloaded with
														// all playlists from ApiManager; any other result
														// shows "Failed".
														if (res.equalsIgnoreCase("success")) {
															((PlaylistsFragment.PlaylistAdapter)pAdapter).setItems(
																	ApiManager.getInstance(activity).getPlaylists());
															Toast.makeText(activity, "Updated successfully", Toast.LENGTH_LONG).show();
														} else {
															Toast.makeText(activity, "Failed", Toast.LENGTH_LONG).show();
														}
													}
													dialog.cancel();
													dialog.dismiss();
												} catch (Exception ex) {
													ex.printStackTrace();
												}
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Cancel only closes the dialog, leaving the playlist
										// unchanged.
										if (dialog != null) {
											dialog.cancel();
											dialog.dismiss();
										}
									}
								});
								AlertDialog dialog = builder.create();
								dialog.show();

							} catch (Exception ex) {
								ex.printStackTrace();
							}
						} else if (tag != null && tag.equalsIgnoreCase("remove")) {
							popupWindow.dismiss();
							try {
								// The selected playlist is appended to list and the whole list
								// goes to deletePlaylist; on "success" the playlists adapter is
								// reloaded.
								showProgress();
								list.add(selected);
								String res = PlaylistManager.deletePlaylist(activity, list);
								if (res.equalsIgnoreCase("success")) {
									ArrayList<com.welritro.cms.front.and.model.Item> listPlaylist = ApiManager.getInstance(activity).getPlaylists();
									((PlaylistsFragment.PlaylistAdapter)pAdapter).setItems(listPlaylist);
									Toast.makeText(activity, "Removed successfully", Toast.LENGTH_LONG).show();
								} else {
									Toast.makeText(activity, "Failed", Toast.LENGTH_LONG).show();
								}
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
					}
		});


		popupWindow = new PopupWindow(popup);
		// Closes the popup window when touch outside.
		int width = dpToPx(200);
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Removes default background.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// Giving the window a background and making it focusable and outside-touchable lets a
		// touch outside it or the back key dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setClippingEnabled(true);

		popupWindow.setWidth(width);
		popupWindow.setHeight(height);
		pView.getLocationOnScreen(location);
		displayMetrics = activity.getResources().getDisplayMetrics();
		screenHeight = displayMetrics.heightPixels;
		// Vertical position of the anchor as a percentage of the screen height
		percent = (location[1] * 100) / screenHeight;
		// Portrait is taken to mean the screen is taller than wide. There, an anchor below 60% of
		// the height opens the popup above it. For example, y = 1500 on a 1920 px screen gives
		// 1500 * 100 / 1920 = 78 after integer division, so it opens above; otherwise it drops
		// down below.
		if (displayMetrics.heightPixels > displayMetrics.widthPixels) {

			if (percent > 60) {
				popupWindow.showAtLocation(pView, Gravity.TOP, location[0], location[1] - popup.getHeight());
			} else {
				popupWindow.showAsDropDown(pView);

			}
		} else {
			// In landscape both branches use the same coordinates: shifted left by the anchor's
			// width and placed just below it.
			if (percent < 20) {
				popupWindow.showAtLocation(pView, Gravity.TOP, location[0] - pView.getWidth(), location[1] + pView.getHeight());
			} else {
				popupWindow.showAtLocation(pView, Gravity.TOP, location[0] - pView.getWidth(), location[1] + pView.getHeight());

			}
		}
	}

	/**
	 * Created once from the application context and reused on every later call.
	 */
	private static ProgressDialog progressDialog;
	/**
	 * The settings are applied again on every call before the dialog is shown.
	 */
	private static void showProgress() {
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(activity.getApplicationContext());
			}
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Does nothing if showProgress never created the dialog.
	 */
	private static void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog.cancel();
		}
	}

	/**
	 * Multiplies by the activity's display density and rounds to the nearest pixel; for example,
	 * 200 dp at density 1.5 gives 300.
	 */
	private static int dpToPx(float f) {
		float density;
		density = activity.getResources().getDisplayMetrics().density;

		return Math.round( density * f);
	}
}
