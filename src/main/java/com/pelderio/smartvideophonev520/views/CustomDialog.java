package com.pelderio.smartvideophonev520.views;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelderio.smartvideophonev520.R;

public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		private String posButtonText;

		private String negButtonText;

		private View contentView;

		DialogInterface.OnClickListener posListener;
		DialogInterface.OnClickListener negListener;

		public Builder(Context context) {
			this.context = context;
		}

		/* 获取默认创建弹框 */
		public CustomDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// 此处设置loading界面背景
			final CustomDialog dialog = new CustomDialog(context,
					R.style.loading_dialog);
			View layout = inflater.inflate(R.layout.my_alert_dialog, null);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			((TextView) layout.findViewById(R.id.dialog_text_title))
					.setText(title);

			LinearLayout dialog_LinearLayout_btn = (LinearLayout) layout
					.findViewById(R.id.dialog_LinearLayout_btn);

			Button posbutton = ((Button) layout.findViewById(R.id.left_btn));
			if (posButtonText != null) {
				posbutton.setText(posButtonText);
				if (posListener != null) {
					posbutton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							posListener.onClick(dialog,
									DialogInterface.BUTTON_POSITIVE);
						}
					});

				}

				dialog_LinearLayout_btn.setVisibility(View.VISIBLE);
			} else {
				posbutton.setVisibility(View.GONE);
			}

			Button negbutton = ((Button) layout.findViewById(R.id.right_btn));
			if (negButtonText != null) {
				negbutton.setText(negButtonText);
				if (negListener != null) {
					negbutton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							negListener.onClick(dialog,
									DialogInterface.BUTTON_NEGATIVE);
						}
					});
				}

				dialog_LinearLayout_btn.setVisibility(View.VISIBLE);
			} else {
				negbutton.setVisibility(View.GONE);
			}

			if (message != null) {
				((TextView) layout.findViewById(R.id.dialog_text_context))
						.setText(message);
				dialog.setContentView(layout);

			} else {
				if (contentView != null) {
					((LinearLayout) layout
							.findViewById(R.id.dialog_LinearLayout_context))
							.removeAllViews();
					((LinearLayout) layout
							.findViewById(R.id.dialog_LinearLayout_context))
							.addView(contentView, new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.FILL_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			}

			return dialog;
		}

		/* 设置自定义视图，仅在未设置提示信息时显示 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/* 设置提示信息 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/* 设置cancel按钮，和监听处理事件 */
		public Builder setnegButton(int negButtonText,
				DialogInterface.OnClickListener listener) {
			this.negButtonText = (String) context.getText(negButtonText);
			this.negListener = listener;
			return this;
		}

		public Builder setnegButton(String negButtonText,
				DialogInterface.OnClickListener listener) {
			this.negButtonText = negButtonText;
			this.negListener = listener;
			return this;
		}

		/* 设置confirm按钮，和监听处理事件 */
		public Builder setposButton(int posButtonText,
				DialogInterface.OnClickListener listener) {
			this.posButtonText = (String) context.getText(posButtonText);
			this.posListener = listener;
			return this;
		}

		public Builder setposButton(String posButtonText,
				DialogInterface.OnClickListener listener) {
			this.posButtonText = posButtonText;
			this.posListener = listener;
			return this;
		}

		/* 设置弹框标题 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

	}
}
