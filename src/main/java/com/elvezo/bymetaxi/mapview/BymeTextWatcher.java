/*
 * Limits an EditText to max_length characters and shows the current count. beforeTextChanged works
 * out the length the edit would produce and, if it is too long, records how much of the new input
 * can stay. afterTextChanged then deletes the rest, and onTextChanged updates the counter only for
 * edits that were allowed.
 */
package com.elvezo.bymetaxi.mapview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class BymeTextWatcher implements TextWatcher {
	private Context context;
	// 传递进来的输入框控件
	private EditText editText;
	// 显示已输入/最大字符长度
	private TextView length_prompt;
	// 该标记决定是否允许本次输入
	private boolean restFlag;
	// 记录光标位置
	private int selectionStart;
	// 记录允许保留的文字长度
	private int savedChars;
	// 记录用户本次输入的文字长度
	private int inputLength;
	// EditText最大允许输入字符的长度
	private int max_length;

	// 通过构造方法，接收传递进来的参数
	public BymeTextWatcher(Context context, EditText editText,
			TextView length_prompt, int max_length) {
		this.context = context;
		this.editText = editText;
		this.length_prompt = length_prompt;
		this.max_length = max_length;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// With max 10 and 8 chars, pasting 5 at position 8 gives 13, savedChars 2, and deletes
		// 10..13. The setText call runs the watcher again, but the new length is exactly
		// max_length, so that pass is allowed.
		if (!restFlag) {
			int delStart = selectionStart + savedChars;
			int delEnd = selectionStart + inputLength;
			s.delete(delStart, delEnd);
			editText.setText(s);
			editText.setSelection(delStart);
		}// end if
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// inputLength记录用户输入的文字长度
		inputLength = after;
		int afterTextLength = after - count + s.length();
		if (afterTextLength > max_length) {
			Toast toast = Toast.makeText(context, "\u8f93\u5165\u7684\u5b57\u6570\u4e0d\u80fd\u8d85\u8fc7" + max_length,
					Toast.LENGTH_SHORT);
			toast.show();
			restFlag = false;
			selectionStart = start;
			// The part of the new input that still fits: the input length minus the overflow.
			savedChars = inputLength - (afterTextLength - max_length);
		} else {
			restFlag = true;
		}// end if else
	}// end beforeTextChanged()

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Counter updates are skipped for rejected edits; the setText pass afterwards refreshes
		// it.
		if (restFlag && (length_prompt != null)) {
			length_prompt.setText(s.length() + "/" + max_length);
		}
	}// end onTextChanged()
}// end BymeTextWatcher
