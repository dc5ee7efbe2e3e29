/*
 * An Android activity for editing one note. onCreate refuses to start without an SD card, stores
 * the screen metrics in statics and reads the Note and the Create flag from the intent. init then
 * builds the ControlCore, an input view placed off screen, the button listeners that act on
 * control.page and control.pitch, and a layout listener that sizes the drawing area. The input
 * mode is read from the "notepad" preferences at start and written back on destroy. A back press
 * runs editFinish on a worker thread, which saves the note or drops it, sets the result and
 * finishes; onPause saves in the background until then.
 */
package com.android.mz.notepad;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.mz.notepad.common.Note;
import com.android.mz.notepad.common.utils.FileUtil;
import com.android.mz.notepad.common.utils.SDUtil;
import com.android.mz.notepad.note_edit.controller.ControlCore;
import com.android.mz.notepad.note_edit.controller.HandWriteBoard;
import com.android.mz.notepad.note_edit.controller.IMEHelper;
import com.android.mz.notepad.note_edit.model.NCharBase;
import com.android.mz.notepad.note_edit.model.NCharKeyboard2;
import com.android.mz.notepad.note_edit.model.NCharPicPack;
import com.android.mz.notepad.widget.BtnMenuLink;
import com.android.mz.notepad.widget.BuildingRemind;
import com.android.mz.notepad.widget.MyHorizontalScrollView;
import com.android.mz.notepad.widget.ScrollAdapter;
import com.android.mz.notepad.widget.ScrollLayout;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerBase;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerHandWrite;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerHandWriteQuick;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerInsertImg;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerKeyboard;
import com.android.mz.notepad.widget.scrollbtn_handle.NHandlerRetransmission;
import com.android.mznote.MzActivity;
import com.android.mznote.R;
import com.android.mznote.data.DataDeal;
import com.android.mznote.share.ShareSaveImg;
import com.android.mznote.widget.MzNoteWidget;

import java.io.File;

public class EditNoteActivity extends MzActivity {

	public static final int SCREEN_HEIGHT_NUM = 4;

	/**
	 * These are static, set from the display metrics in onCreate and shared by every instance;
	 * getCurrentPage crops the page at screenW.
	 */
	public static int screenW, screenH;
	public EView eView;
	public ControlCore control;
	public static float density;

	public ClipboardManager clipboard;

	public Handler contextHandler;

	public ScrollAdapter scrollAdapter;

	public MyHorizontalScrollView scrollView;

	public Handler toastHandler;

	public TextViewKeyBoard tvkb;

	public NHandlerInsertImg nHandlerInsertImg;

	public NHandlerHandWrite nhandlerHW;
	private boolean mWidgetAdd = false;

	public ScrollLayout sl;

	public NHandlerHandWriteQuick nhandlerQHW;

	public NHandlerKeyboard nhandlerKB;

	public NHandlerRetransmission nhandlerR;

	public BtnMenuLink btnMenuLink;

	public static boolean flag = true;

	/**
	 * Starts as scrollView's top as read in init, and the layout listener overwrites it on each
	 * pass.
	 */
	public Integer globalTop;

	public ImageView ivScroll;

	public boolean fullImg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// The share module's saving flag is reset on every launch.
		ShareSaveImg.mIsSaving = false;
		SDUtil.deleteLogFile();
		if (!SDUtil.sdCardExist())// 不存在SD卡,则不打开应用
		{
			Toast toast = Toast.makeText(getApplicationContext(),
					getString(R.string.no_sdcard), Toast.LENGTH_SHORT);
			toast.show();
			// finish only schedules teardown, so control stays null on this path; onDestroy and
			// doSaveInputType check for that.
			finish();
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenW = dm.widthPixels;
			screenH = dm.heightPixels;
			density = dm.density;

			setContentView(R.layout.activity_edit_note);
			Intent intent = getIntent();
			// When this extra is true, UpdateWidget stores the note id through SaveWidgetAnim
			// instead of checking the stored animation list.
			mWidgetAdd = intent.getBooleanExtra("Create", false);
			Note openState = (Note) intent.getSerializableExtra("Note");
			// A null Note goes on to ControlCore unchanged; a Note whose folder no longer exists
			// on disk ends the activity with a toast.
			if (openState != null && !openState.noteFolder.exists()) {
				Toast toast = Toast.makeText(getApplicationContext(),
						getString(R.string.widget_note_no_exist),
						Toast.LENGTH_SHORT);
				toast.show();
				finish();
			} else {
				// Created here on the main thread, so openFullPic can post to it from worker
				// threads.
				contextHandler = new Handler();
				LinearLayout ll = (LinearLayout) findViewById(R.id.pitch_on_layout);
				ll.layout(50, 100, 50 + ll.getWidth(), 100 + ll.getHeight());
				toastHandler = new Handler();
				btnMenuLink = (BtnMenuLink) findViewById(R.id.btn_menu_link);
				init(openState);
			}
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	public Bitmap getCurrentPage() {

		// Crops the top screenW by visibleHeight pixels of the page bitmap, so visibleHeight must not
		// exceed the bitmap height.
		return Bitmap.createBitmap(control.page.pageImg, 0, 0, screenW,
				control.visibleHeight);
	}

	private void init(Note openState) {
		

		// Built before ControlCore, so the scroll menu and its adapter exist when the rest of init
		// and doSetInputType run.
		initScrollMenu();

		eView = (EView) findViewById(R.id.eView);
		clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// If ControlCore cannot be built, the activity returns result code 1, with the note
		// folder's name when a Note was given, and finishes with control left null.
		try {
			control = new ControlCore(screenW, screenH, this, openState);
		} catch (Exception e) {
			Intent intent = new Intent();
			if (openState != null) {
				intent.putExtra("Note", openState.noteFolder.getName());
			}
			setResult(1, intent);
			finish();
			return;
		}

		// This input view has zero size and a 10000px left margin, so it can take input focus
		// without being seen; getInputExtras(true) creates its extras bundle up front.
		tvkb = new TextViewKeyBoard(this);
		tvkb.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
		tvkb.getInputExtras(true);
		FrameLayout.LayoutParams etParams = new FrameLayout.LayoutParams(0, 0);
		etParams.setMargins(10000, 0, 10, 10);

		// 把EditText添加到 toplayout, 将它放在一个看不见的位置
		this.addContentView(tvkb, etParams);

		// 设置空格按钮
		findViewById(R.id.ibtn_nbsp).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NCharKeyboard2 nchar = new NCharKeyboard2(0);
						nchar.setV(' ');
						control.page.addNChar(nchar, true);
					}
				});

		// 设置回车按钮
		findViewById(R.id.ibtn_newline).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						control.page.addNewLine();
					}
				});

		// This is only a starting value; the listener below replaces it on every global layout
		// pass.
		globalTop = findViewById(R.id.scrollView).getTop();
		findViewById(R.id.scrollView).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// The drawing area ends where the bottom menu begins: handwrite_layout by
						// default, scrollView when it is the current menu or the handwrite panel
						// has a top below 1. For example, a scrollView top of 1600 and an eView
						// top of 120 give a height of 1480.
						int curTop = findViewById(R.id.handwrite_layout)
								.getTop();
						if (NHandlerBase.currentMenu == R.id.scrollView) {
							curTop = findViewById(R.id.scrollView).getTop();
						}
						// 当handwrite_layout看不见的时候(如输入法的时候)改用scrollView的位置
						if (curTop < 1) {
							curTop = findViewById(R.id.scrollView).getTop();
						}

						if (globalTop == null) {
							globalTop = curTop;
						}
						globalTop = curTop;

						// The page height and the visible height get the same gap; getCurrentPage
						// later crops by visibleHeight, so the page bitmap must be at least that
						// tall.
						control.setHeight(curTop
								- findViewById(R.id.eView).getTop());
						control.setVisibleHeight(curTop
								- findViewById(R.id.eView).getTop());
					}
				});

		// 设置选择键框
		findViewById(R.id.char_sel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						control.pitch.hideFloatFrameAll();
						control.pitch.selOne();
					}
				});

		findViewById(R.id.char_sel_all).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						control.pitch.selAll();
						control.pitch.hideFloatFrame1();
					}
				});
		findViewById(R.id.char_paste2).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查sd状态
						if (control.page.checkSD()) {
							// Each clipboard action runs only when checkSD passes, on a new thread
							// for each tap, and reaches the page through the shared control.
							new Thread(new Runnable() {
								@Override
								public void run() {
									control.pitch.paste();
									control.pitch.hideFloatFrameAll();
								}
							}).start();
						}
					}
				});

		findViewById(R.id.char_cut).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查sd状态
						if (control.page.checkSD()) {

							new Thread(new Runnable() {
								@Override
								public void run() {
									// Cut is a copy with a callback that deletes the selected
									// chars and then clears the selection; copy decides when that
									// callback runs.
									control.pitch.copy(getResources()
											.getString(R.string.cuted),
											new Runnable() {
												@Override
												public void run() {
													control.pitch.delSel(true);
													control.pitch.clear();
												}
											});
								}
							}).start();
						}
					}
				});

		findViewById(R.id.char_copy).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查sd状态
						if (control.page.checkSD()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									// Copy passes no callback and clears the selection itself, on
									// the same worker thread.
									control.pitch.copy(getResources()
											.getString(R.string.copyed), null);
									control.pitch.clear();
								}
							}).start();
						}
					}
				});
		findViewById(R.id.char_paste).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查sd状态
						if (control.page.checkSD()) {
							new Thread(new Runnable() {
								@Override
								public void run() {

									control.pitch.paste();
									control.pitch.clear();
								}
							}).start();
						}
					}
				});

		// This behaves like char_paste: it pastes and then clears the selection, where char_paste2
		// hides every float frame instead.
		findViewById(R.id.char_paste3).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 检查sd状态
						if (control.page.checkSD()) {
							new Thread(new Runnable() {
								@Override
								public void run() {
									control.pitch.paste();
									control.pitch.clear();
								}
							}).start();
						}
					}
				});

		// 控制字体颜色
		findViewById(R.id.char_font_color_black).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								// Colour changes run on a worker thread, and any exception goes to
								// the SD log instead of reaching the UI.
								try {

									// colorToBColor turns the Android ARGB int into the form
									// changeSelColor takes.
									control.pitch
											.changeSelColor(NCharBase
													.colorToBColor(Color.BLACK));
								} catch (Exception e) {
									SDUtil.writeLog(e);
								}
							}
						}).start();
					}
				});
		findViewById(R.id.char_font_color_red).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {

									control.pitch.changeSelColor(NCharBase
											.colorToBColor(Color.RED));
								} catch (Exception e) {
									SDUtil.writeLog(e);
								}
							}
						}).start();
					}
				});

		findViewById(R.id.btn_img_full).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The full-size viewer opens only when the char at the cursor is a
						// picture; an empty page skips the lookup, and every tap ends by clearing
						// the selection.
						if (control.page.nchars != null
								&& control.page.nchars.size() > 0) {
							int curIndex = control.cursor.index;
							NCharBase nCharBase = control.page.nchars
									.get(curIndex);
							if (nCharBase instanceof NCharPicPack) {
								NCharPicPack npp = (NCharPicPack) nCharBase;
								// 隐藏输入框
								nhandlerKB.hideInput();
								openFullPic(npp.bitmap, npp.curFile);
							}
						}
						control.pitch.clear();
					}
				});

		// scrollView is set as the current menu, so the first layout pass measures from it.
		NHandlerBase.currentMenu = R.id.scrollView;

		// The saved input mode is restored once every view and handler exists, and then the
		// activated and selection layouts are hidden so editing starts with neither shown.
		doSetInputType(openState);
		control.hideLayout(R.id.activated_layout);
		control.hideLayout(R.id.pitch_on_layout);
	}

	// 设置上一次的输入类型
	private void doSetInputType(Note openState) {
		// On first use "hand" is stored, so the read below always finds a value; "hand", "sHand"
		// and "keyboard" each pick a handler, and any other string selects none.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"notepad", 0);
		if (!sharedPreferences.contains("lastInputType")) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("lastInputType", "hand");
			editor.commit();
		}
		String inputType = sharedPreferences.getString("lastInputType", "hand");

		if (inputType.equals("hand"))
			nhandlerHW.focus();
		else if (inputType.equals("sHand")) {

			// When a Note was passed in, quick handwriting starts in QUICKING with the quick
			// paint's alpha at 0, which is fully transparent; without a Note it uses the plain
			// focus.
			if (openState != null) {
				control.handWriteBoard.quickPaint.setAlpha(0);
				nhandlerQHW.focus(HandWriteBoard.HandWriteState.QUICKING);
			} else
				nhandlerQHW.focus();
		} else if (inputType.equals("keyboard")) {
			nhandlerKB.sel();
		}
	}

	public void mySendBroadcast(File file) {
		sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
				Uri.parse("file://" + file.getAbsolutePath())));
	}

	public void openFullPic(final Bitmap bitmap, final File file) {
		// Posted to contextHandler, so the viewer starts on the main thread even when the call
		// comes from a worker thread.
		contextHandler.post(new Runnable() {
			@Override
			public void run() {
				// 启动系统自带Activity显示大图
				mySendBroadcast(file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				startActivity(intent);
			}
		});

	}

	/**
	 * Called from a worker thread by onKeyDown. It shows the BuildingRemind and waits one second,
	 * then commits any pending handwriting. An edited note is saved with result 2 and its widgets
	 * are updated. An unedited note gets result 1, and its folder is deleted when its version is
	 * 1. The finally block closes the reminder and finishes even when saving throws.
	 */
	public void editFinish() throws Exception {
		BuildingRemind bRemind = (BuildingRemind) findViewById(R.id.buildingRemind);
		bRemind.open(null);
		Thread.sleep(1000);
		Intent intent = new Intent();
		try {
			control.toast = null;
			// A non-null handRect is committed in GENERAL mode when that is the current state and
			// in QUICKING mode otherwise, before the edited flag is read.
			if (control.handWriteBoard.handRect != null) {
				if (control.handWriteBoard.handState == HandWriteBoard.HandWriteState.GENERAL) {
					control.handWriteBoard.commitChar(HandWriteBoard.HandWriteState.GENERAL);
				} else {
					control.handWriteBoard.commitChar(HandWriteBoard.HandWriteState.QUICKING);
				}

			}

			intent.putExtra("Note", control.nnote.noteId);
			if (control.page.isEdited) {
				// This is set before saving so that the onPause caused by finish does not start a
				// second background save.
				doFinish = true;
				control.save();
				setResult(2, intent);
				UpdateWidget(control.nnote.noteId);
			} else {
				//如果版本为1需将目录删除
				if (control.nnote.getNoteVersion() == 1) {
					//删除当前空白笔记
					FileUtil.delFolder(control.nnote.noteFolder());
				}
				setResult(1, intent);
			}
		} catch (Exception e) {
			// The exception passes back to the caller, which logs it; the finally block runs
			// first.
			throw e;
		} finally {
			bRemind.canClose(null, null);
			finish();
		}
	}

	private void initScrollMenu() {

		scrollView = (MyHorizontalScrollView) findViewById(R.id.scrollView);
		sl = (ScrollLayout) findViewById(R.id.scroll_layout);
		scrollAdapter = sl.init(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.edit_note, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// The input mode is saved while control still exists. The timer is cancelled and purged so
		// no scheduled task runs after destroy, and control is recycled only after
		// super.onDestroy.
		doSaveInputType();
		if (control != null) {
			control.timer.cancel();
			control.timer.purge();
		}

		super.onDestroy();
		if (control != null)
			control.recycle();

	}

	private void doSaveInputType() {
		// 未初始化编辑控件(如没有SD卡)时无输入类型可保存
		if (control == null)
			return;
		SharedPreferences sharedPreferences = getSharedPreferences(
				"notepad", 0);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		String inputType = "hand";
		// HAND_QUICK and HAND_QUICKED both map to "sHand", KEYBOARD maps to "keyboard", and every
		// other type is stored as "hand".
		if (control.writingType == ControlCore.WritingType.HAND_QUICK
				|| control.writingType == ControlCore.WritingType.HAND_QUICKED)
			inputType = "sHand";
		else if (control.writingType == ControlCore.WritingType.KEYBOARD)
			inputType = "keyboard";
		editor.putString("lastInputType", inputType);
		editor.commit();
	}

	 /**
	  * This stops a second back press from starting another editFinish while one runs; the worker
	  * thread resets it when it ends.
	  */
	 boolean isBacking=false;
	
	//重写物理键返回操作
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag=true;

		try {

			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if(!isBacking){
				// A visible quickRemind overlay is closed first, and that back press does nothing
				// more.
				if(findViewById(R.id.quickRemind).getVisibility()!=View.GONE)
				{
					findViewById(R.id.quickRemind).setVisibility(View.GONE);
					return false;
				}
				//控制返回的迭代
				if (nhandlerR.BackKeyEvent() && nHandlerInsertImg.BackKeyEvent()) {
					isBacking=true;
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								editFinish();
							} catch (Exception e) {
								SDUtil.writeLog(e);
							}
							isBacking=false;
						}
					}).start();
				} 
				// super.onKeyDown is never called for back, so finishing the activity is left to
				// editFinish.
				flag = false;
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				// The menu key is taken here and returns true without reaching super.
				return flag;
			} else {
				flag = super.onKeyDown(keyCode, event);
			}
		} catch (Exception e) {
			// Any exception is logged, and the key falls back to the default handling.
			SDUtil.writeLog(e);
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onStop() {
		// The IME timers are stopped, each one's secondSum is passed to MzActivity as a string,
		// and then the helper is cleared.
		IMEHelper.getInstance().stopAll();
		super.SetSystemIME(IMEHelper.getInstance().systemIME.secondSum + "");
		super.SetHandIME(IMEHelper.getInstance().handIME.secondSum + "");
		super.SetSpeedIME(IMEHelper.getInstance().speedIME.secondSum + "");
		IMEHelper.getInstance().clear();
		super.onStop();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity result is passed to the image-insert handler, whatever its requestCode.
		nHandlerInsertImg.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Every home-screen widget bound to this note is redrawn, and then the animation list is kept
	 * up to date. If the note was opened to add a widget, it is saved to the list. Otherwise it is
	 * inserted only when the stored list already contains its id. Either of these sends the
	 * ExtendReceiver broadcast.
	 */
	public void UpdateWidget(String noteId) {
		DataDeal dataDeal = new DataDeal(this);

		// 更新桌面控件
		String[] widgetIDList = dataDeal.GetWidgetName(noteId);
		int widgetIndex = 0;
		boolean isUpdateAnim = false;

		if (widgetIDList != null) {
			for (widgetIndex = 0; widgetIndex < widgetIDList.length; widgetIndex++) {
				// Redrawn whole, as the provider draws it: the note's WIDGET.png, its background
				// and its tap. Each stored widget id is parsed as an int. A non-numeric id throws
				// NumberFormatException.
				new MzNoteWidget().onUpdate(this, AppWidgetManager.getInstance(this),
						new int[] { Integer.parseInt(widgetIDList[widgetIndex]) });
			}
		}

		if (mWidgetAdd) {
			dataDeal.SaveWidgetAnim(noteId);
			isUpdateAnim = true;
		} else {
			String noteList = dataDeal.GetWidgetAnim();
			// Matches when noteId appears anywhere within the stored string.
			if ((noteList != null) && (!noteList.equals(""))
					&& (noteList.indexOf(noteId) >= 0)) {

				dataDeal.InsertWidgetAnim(noteId);
				isUpdateAnim = true;
			}
		}

		if (isUpdateAnim) {
			Intent broadcastIntent = new Intent(
					"com.android.mznote.widget.WidgetAnimList.ExtendReceiver");
			sendBroadcast(broadcastIntent);
		}

	}

	/**
	 * editFinish sets this just before saving; while it is false, each onPause saves in the
	 * background.
	 */
	private boolean doFinish = false;

	@Override
	protected void onPause() {
		super.onPause();
		// Each pause with edits starts a new thread that saves the page, and any save error is
		// only logged.
		if (!doFinish) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (control.page.isEdited) {
						try {
							control.save();
						} catch (Exception e) {
							SDUtil.writeLog(e);
						}
					}
				}
			}).start();
		}
	}

}
