/*
 * Builds a themed floating dialog from a layout, with an optional title, icon, progress animation,
 * message or custom view, a list, and up to three buttons. The fluent Builder setters only record
 * values, except the list setters, which inflate a ListView into contentView right away. create()
 * inflates the floating layout and shows only the parts that were set. It wires button and item
 * clicks to the caller's DialogInterface listeners and sizes the window to 80% of the screen
 * width. show() is create() followed by Dialog.show().
 */
package com.alvovex.treasureseeker.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.alvovex.treasureseeker.R;

public class CustomerDialog extends Dialog {
	public CustomerDialog(Context context) {
		super(context);
	}

	public CustomerDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Builder class for creating our custom dialog.
	 */
	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private int iconRes;

		private boolean isMultiChoice;
		private boolean isSingleChoice;
		/**
		 * Index of the selected row in single-choice mode; it is updated on click when dismissal
		 * is left to the buttons.
		 */
		private int checkedItem;
		private boolean cancelable;
		private boolean positiveButtonDismissBySelf, negativeButtonDismissBySelf, neutralButtonDismissBySelf;
		/**
		 * The caller's own array is kept by reference, so multi-choice clicks toggle entries in
		 * the caller's array.
		 */
		private boolean[] checkedItems;
		private boolean singleChoiceDismissOnByButton;
		private boolean showProgress, showCloseButton;

		private String positiveButtonText;
		private String negativeButtonText;
		private String neutralButtonText;

		/**
		 * Background and text-color selector resource ids; 0 (the default) leaves the layout's own
		 * styling.
		 */
		private int positiveButtonDrawable, positveButtonTextColor;
		private int neutralButtonDrawable, neutralButtonTextColor;
		private int negativeButtonDrawable, negativeButtonTextColor;

		private View contentView;

		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnClickListener closeButtonClickListener;

		private CharSequence[] items;
		private DialogInterface.OnClickListener itemClickListener;
		private OnMultiChoiceClickListener onMultiChoiceClickListener;
		/**
		 * Non-null only after a list setter has run; create() uses it to choose between list
		 * layout and plain content layout.
		 */
		private ListView mListView;

		/**
		 * Assigned only inside create(), and only for buttons whose text was set.
		 */
		private TextView positiveButton, negativeButton, neutralButton;

		private OnKeyListener onKeyListener;
		private OnCancelListener onCancelListener;
		
		/**
		 * When true, a custom content view is placed outside the ScrollView so it can scroll on
		 * its own.
		 */
		private boolean scrollBySelf;

		/**
		 * Constructor
		 * 
		 * @param context
		 */
		public Builder(Context context) {
			cancelable = true;
			positiveButtonDismissBySelf = false;
			negativeButtonDismissBySelf = false;
			neutralButtonDismissBySelf = false;
			singleChoiceDismissOnByButton = false;

			showProgress = false;
			showCloseButton = false;

			positiveButtonDrawable = 0;
			positveButtonTextColor = 0;

			neutralButtonDrawable = 0;
			neutralButtonTextColor = 0;

			negativeButtonDrawable = 0;
			negativeButtonTextColor = 0;
			scrollBySelf = false;

			this.context = context;
		}

		/**
		 * Replaces contentView with a fresh list layout each time, so the last list setter called
		 * wins.
		 */
		private void initListView() {
			// initial ListView
			LayoutInflater Inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			contentView = Inflater.inflate(R.layout.hotalkdialog_list, null);
			mListView = (ListView) contentView.findViewById(R.id.ListDialog_Listview);
		}

		/**
		 * 改变某个按钮的显示状态
		 * 
		 * @param button
		 * @param text
		 * @param bgSelectorId
		 * @param colorSelectorId
		 * @param viewEnable
		 * @return Builder
		 */
		public Builder changeButtonState(TextView button, int text, int bgSelectorId, int colorSelectorId,
				boolean viewEnable) {
			// A null button is ignored; buttons are null until create() runs, and stay null for
			// any button whose text was never set.
			if (button != null) {
				button.setClickable(viewEnable);
				// 设置文本
				if (text > 0) {
					button.setText(text);
				}
				// 设置背景图
				if (bgSelectorId > 0) {
					button.setBackgroundResource(bgSelectorId);
				}
				// 设置文本颜色
				if (colorSelectorId > 0) {
					ColorStateList textColorState = context.getResources().getColorStateList(colorSelectorId);
					button.setTextColor(textColorState);
				}
			}
			return this;
		}

		public CustomerDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomerDialog dialog = new CustomerDialog(context, R.style.TransparentDialog);
			View layout = inflater.inflate(R.layout.hotalkdialog_floating, null);
			// The layout is sized to fill the width and wrap its content height; the window width
			// itself is set further down.
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// set the dialog title
			if (!TextUtils.isEmpty(title)) {
				layout.findViewById(R.id.TitieView).setVisibility(View.VISIBLE);
				((TextView) layout.findViewById(R.id.title)).setText(title);
			}

			// set the confirm button
			if (positiveButtonText != null) {
				layout.findViewById(R.id.buttons_view).setVisibility(View.VISIBLE);
				positiveButton = (TextView) layout.findViewById(R.id.button1);
				positiveButton.setVisibility(View.VISIBLE);
				positiveButton.setText(positiveButtonText);

				// 设置背景图
				if (positiveButtonDrawable > 0) {
					positiveButton.setBackgroundResource(positiveButtonDrawable);
				}

				// 设置文本颜色
				if (positveButtonTextColor > 0) {
					ColorStateList textColorState = context.getResources().getColorStateList(positveButtonTextColor);
					positiveButton.setTextColor(textColorState);
				}
				positiveButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (null != positiveButtonClickListener) positiveButtonClickListener
								.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						// The dialog closes after the listener runs, unless the caller asked to
						// close it from the listener instead.
						if (!positiveButtonDismissBySelf) dialog.dismiss();
					}
				});
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.button1).setVisibility(View.GONE);
			}

			if (neutralButtonText != null) {
				layout.findViewById(R.id.buttons_view).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.button2).setVisibility(View.VISIBLE);
				neutralButton = (TextView) layout.findViewById(R.id.button2);
				neutralButton.setText(neutralButtonText);

				// 设置背景图
				if (neutralButtonDrawable > 0) {
					neutralButton.setBackgroundResource(neutralButtonDrawable);
				}

				// 设置文本颜色
				if (neutralButtonTextColor > 0) {
					ColorStateList textColorState = context.getResources().getColorStateList(neutralButtonTextColor);
					neutralButton.setTextColor(textColorState);
				}

				neutralButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (null != neutralButtonClickListener) neutralButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEUTRAL);
						// Same rule as the positive button: dismissal is skipped only when
						// neutralButtonDismissBySelf is set.
						if (!neutralButtonDismissBySelf) dialog.dismiss();
					}
				});
			} else {
				// if no neutral button just set the visibility to GONE
				layout.findViewById(R.id.button2).setVisibility(View.GONE);
			}

			// set the cancel button
			if (negativeButtonText != null) {
				layout.findViewById(R.id.buttons_view).setVisibility(View.VISIBLE);
				layout.findViewById(R.id.button3).setVisibility(View.VISIBLE);
				negativeButton = (TextView) layout.findViewById(R.id.button3);
				negativeButton.setText(negativeButtonText);
				// 设置背景图
				if (negativeButtonDrawable > 0) {
					negativeButton.setBackgroundResource(negativeButtonDrawable);
				}

				// 设置文本颜色
				if (negativeButtonTextColor > 0) {
					ColorStateList textColorState = context.getResources().getColorStateList(negativeButtonTextColor);
					negativeButton.setTextColor(textColorState);
				}
				negativeButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (null != negativeButtonClickListener) negativeButtonClickListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
						// Same rule as the positive button: dismissal is skipped only when
						// negativeButtonDismissBySelf is set.
						if (!negativeButtonDismissBySelf) dialog.dismiss();
					}
				});
			} else {
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.button3).setVisibility(View.GONE);
			}
			// if no buttons make the view gone
			if (TextUtils.isEmpty(positiveButtonText) && TextUtils.isEmpty(negativeButtonText)
					&& TextUtils.isEmpty(neutralButtonText)) {
				// For example, if only setPositiveButton("") was called, the row was made visible
				// above but is hidden here.
				layout.findViewById(R.id.buttons_view).setVisibility(View.GONE);
			}

			// set the icon
			if (iconRes != 0) {
				((ImageView) layout.findViewById(R.id.iconImage)).setImageResource(iconRes);
			}

			// set Progress Image
			if (showProgress) {
				((ImageView) layout.findViewById(R.id.iconImage)).setVisibility(View.GONE);
				ImageView progressView = ((ImageView) layout.findViewById(R.id.progressImage));
				progressView.setVisibility(View.VISIBLE);
				final AnimationDrawable playDrawable = (AnimationDrawable) progressView.getDrawable();
				// The start is posted to the view's queue, so it runs after create() has returned.
				progressView.post(new Runnable() {
					public void run() {
						playDrawable.start();
					}
				});
			}

			// a message replaces the content view
			if (null != message) {
				contentView = View.inflate(context, R.layout.hotalkdialog_content, null);
				((TextView) contentView.findViewById(R.id.Message)).setText(message);
			}

			// set the content message
			if (null == mListView) {
				((ScrollView) layout.findViewById(R.id.content)).removeAllViews();
				// With scrollBySelf, the ScrollView is hidden and the view goes into the plain
				// container; otherwise it is wrapped by the ScrollView.
				if (null != contentView) if (scrollBySelf) {
					((ScrollView) layout.findViewById(R.id.content)).setVisibility(View.GONE);
					((LinearLayout) layout.findViewById(R.id.hotalkdialog_content)).removeAllViews();
					((LinearLayout) layout.findViewById(R.id.hotalkdialog_content)).addView(contentView,
							new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
				}else{
					((ScrollView) layout.findViewById(R.id.content)).addView(contentView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}
				else ((ScrollView) layout.findViewById(R.id.content)).setPadding(0, 0, 0, 0);
			} else {
				((LinearLayout) layout.findViewById(R.id.hotalkdialog_content)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.hotalkdialog_content)).addView(contentView,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT));

				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// An item listener takes precedence; the multi-choice branch runs only
						// when no item listener was set.
						if (null != itemClickListener) {
							itemClickListener.onClick(dialog, position);
							// With single choice and dismiss-only-by-button, the tap moves the
							// check mark and redraws, and the dialog stays open.
							if (isSingleChoice && singleChoiceDismissOnByButton) {
								checkedItem = position;
								((DialogListAdapter) mListView.getAdapter()).notifyDataSetChanged();
							} else {
								dialog.dismiss();
							}
						} else if (null != onMultiChoiceClickListener) {
							// checkedItems must be non-null and hold at least as many entries as
							// there are rows, or this lookup fails.
							boolean currentCheckedItem = checkedItems[position];
							// The listener gets the new state: for example, a row stored as false
							// is reported as true, and then stored as true.
							onMultiChoiceClickListener.onClick(dialog, position, !currentCheckedItem);
							checkedItems[position] = currentCheckedItem ? false : true;
							((DialogListAdapter) mListView.getAdapter()).notifyDataSetChanged();
						}
					}

				});
			}

			// set the content view
			dialog.setContentView(layout);

			// The key listener is set only when one was given, so the dialog's default key
			// handling stays otherwise.
			if (null != onKeyListener) dialog.setOnKeyListener(onKeyListener);

			// set the dialog width
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// For example, a screen 1080 px wide gives a dialog 864 px wide; the cast truncates
			// any fraction.
			wl.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8);
			window.setAttributes(wl);

			dialog.setCancelable(cancelable);
			// The cancel listener may be null, which clears any previous one on the dialog.
			dialog.setOnCancelListener(onCancelListener);
			return dialog;
		}

		/**
		 * Returns null until create() has run with negative button text set; the same holds for
		 * the two getters below.
		 */
		public TextView getNegativeButton() {
			return negativeButton;
		}

		public TextView getNeutralButton() {
			return neutralButton;
		}

		public TextView getPositiveButton() {
			return positiveButton;
		}

		/**
		 * Neither choice flag is set, so any item click calls the listener and then dismisses the
		 * dialog.
		 */
		public Builder setAdapter(ListAdapter adapter, OnClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
			initListView();
			mListView.setAdapter(adapter);
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setCloseButton(OnClickListener closeButtonClickListener) {
			this.closeButtonClickListener = closeButtonClickListener;
			showCloseButton = true;
			return this;
		}

		public Builder setIcon(int iconRes) {
			this.iconRes = iconRes;
			return this;
		}

		/**
		 * The list rows come from a string-array resource, shown as plain rows without choice
		 * markers.
		 */
		public Builder setItems(int itemsId, OnClickListener itemClickListener) {
			this.items = this.context.getResources().getTextArray(itemsId);
			this.itemClickListener = itemClickListener;
			initListView();
			mListView.setAdapter(new DialogListAdapter());
			return this;
		}

		public Builder setItems(CharSequence[] items, OnClickListener itemClickListener) {
			this.items = items;
			this.itemClickListener = itemClickListener;
			initListView();
			mListView.setAdapter(new DialogListAdapter());
			return this;
		}

		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Turns on multi-choice markers; item clicks toggle state and never dismiss the dialog.
		 */
		public Builder setMultiChoiceItems(int multiChoiceItemsId, boolean[] checkedItems,
				OnMultiChoiceClickListener onMultiChoiceClickListener) {

			this.items = this.context.getResources().getTextArray(multiChoiceItemsId);
			this.onMultiChoiceClickListener = onMultiChoiceClickListener;
			this.checkedItems = checkedItems;
			isMultiChoice = true;
			initListView();
			mListView.setAdapter(new DialogListAdapter());
			return this;
		}

		public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
				OnMultiChoiceClickListener onMultiChoiceClickListener) {
			this.items = items;
			this.onMultiChoiceClickListener = onMultiChoiceClickListener;
			this.checkedItems = checkedItems;
			isMultiChoice = true;
			initListView();
			mListView.setAdapter(new DialogListAdapter());
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = (String) context.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButtonDismissBySelf(boolean dismissBySelf) {
			this.negativeButtonDismissBySelf = dismissBySelf;
			return this;
		}

		public Builder setNegativeButtonDrawableAndTextColor(int bgSelector, int colorSelector) {
			this.negativeButtonDrawable = bgSelector;
			this.negativeButtonTextColor = colorSelector;
			return this;
		}

		public Builder setNeutralButton(int ngeutralButtonText, OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(ngeutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(String ngeutralButtonText, OnClickListener listener) {
			this.neutralButtonText = ngeutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButtonDismissBySelf(boolean dismissBySelf) {
			this.neutralButtonDismissBySelf = dismissBySelf;
			return this;
		}

		public Builder setNeutralButtonDrawableAndTextColor(int bgSelector, int colorSelector) {
			this.neutralButtonDrawable = bgSelector;
			this.neutralButtonTextColor = colorSelector;
			return this;
		}

		public Builder setOnCancelListener(OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
			return this;
		}

		public Builder setOnKeyListener(OnKeyListener onKeyListener) {
			this.onKeyListener = onKeyListener;
			return this;
		}

		public Builder setPositiveButton(int positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = (String) context.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText, OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setPositiveButtonDismissBySelf(boolean dismissBySelf) {
			this.positiveButtonDismissBySelf = dismissBySelf;
			return this;
		}

		public Builder setPositiveButtonDrawableAndTextColor(int bgSelector, int colorSelector) {
			this.positiveButtonDrawable = bgSelector;
			this.positveButtonTextColor = colorSelector;
			return this;
		}

		public Builder setScrollBySelf(boolean scrollBySelf){
			this.scrollBySelf = scrollBySelf;
			return this;
		}
		
		public Builder setShowProgress(boolean showProgress) {
			this.showProgress = showProgress;
			return this;
		}

		/**
		 * Takes effect only together with a single-choice setter; otherwise a tap still dismisses
		 * after calling the listener.
		 */
		public Builder setSingleChoiceDismissOnlyByButton(boolean dismissOnByButton) {
			singleChoiceDismissOnByButton = dismissOnByButton;
			return this;
		}

		/**
		 * Turns on single-choice markers, with checkedItem as the row marked at first.
		 */
		public Builder setSingleChoiceItems(int singleChoiceItemsId, int checkedItem,
				OnClickListener itemClickListener) {
			this.items = this.context.getResources().getTextArray(singleChoiceItemsId);
			this.itemClickListener = itemClickListener;
			this.checkedItem = checkedItem;
			isSingleChoice = true;
			initListView();
			mListView.setAdapter(new DialogListAdapter());
			return this;
		}

		/**
		 * checkedItem is stored but only DialogListAdapter draws markers from it; if
		 * dismiss-only-by-button is set, the click handler casts the adapter to DialogListAdapter.
		 */
		public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem, OnClickListener itemClickListener) {
			this.itemClickListener = itemClickListener;
			this.checkedItem = checkedItem;
			isSingleChoice = true;
			initListView();
			mListView.setAdapter(adapter);
			return this;
		}

		public Builder setTitle(int resId) {
			this.title = (String) context.getText(resId);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Replaced by a message in create(), and by a later list setter, since both overwrite
		 * contentView.
		 */
		public Builder setView(View v) {
			this.contentView = v;
			return this;
		}

		public CustomerDialog show() {
			CustomerDialog dialog = create();
			dialog.show();
			return dialog;
		}

		/**
		 * Caches a row's views in the row's tag, so recycled rows skip findViewById.
		 */
		private class ItemHolder {
			ImageView img;
			TextView txt;
		}

		/**
		 * Passes null data to SimpleAdapter and overrides getCount and getView, so rows come only
		 * from the Builder's items array.
		 */
		private class DialogListAdapter extends SimpleAdapter {

			public DialogListAdapter() {
				super(context, null, 0, null, null);
			}

			public int getCount() {
				// items must be set before the list is drawn; the list setters that take their own
				// adapter do not use this class.
				return items.length;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				ItemHolder holder;
				// A recycled row is reused only if its tag is an ItemHolder; otherwise a new row
				// is inflated.
				if (convertView != null && convertView.getTag() != null && convertView.getTag() instanceof ItemHolder) {
					holder = (ItemHolder) (convertView.getTag());
				} else {
					LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = vi.inflate(R.layout.hotalkdialog_list_row, null);
					holder = new ItemHolder();
					holder.txt = (TextView) convertView.findViewById(R.id.ItemTextView);
					holder.img = (ImageView) convertView.findViewById(R.id.item_choose_symbol);
					convertView.setTag(holder);
				}

				// For plain item lists the marker's visibility is left as the row layout defines
				// it.
				if (isMultiChoice || isSingleChoice) {
					holder.img.setVisibility(View.VISIBLE);
					// Multi-choice reads the shared array; single choice compares indices, so for
					// example checkedItem 2 selects only row 2.
					holder.img.setSelected(isMultiChoice ? (checkedItems != null && checkedItems[position])
							: position == checkedItem);
				}

				holder.txt.setText(items[position]);

				return convertView;
			}

		}
	}
}
