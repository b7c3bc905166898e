/*
 * Runs the postcard editor screen, where layers from a list held on the application object are
 * drawn by a PostView and edited through toolbar buttons and popup menus. New layers come from the
 * gallery, the camera or the text editor, and each returns through onActivityResult, which decodes
 * the result and adds or replaces a layer. Canvas settings go from QuickTool into PostView and are
 * saved and restored across re-creation. While the screen is resumed, an accelerometer listener
 * asks to clear the canvas when the device is shaken. Ads load in onCreate, only when the
 * application's ad settings allow them.
 */
package ru.drarovio.postcard.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import ru.drarovio.postcard.ApplicationEx;
import ru.drarovio.postcard.Constants;
import ru.drarovio.postcard.R;
import ru.drarovio.postcard.dialogs.Dialogs;
import ru.drarovio.postcard.items.ActionItem;
import ru.drarovio.postcard.items.ImageItem;
import ru.drarovio.postcard.items.Item;
import ru.drarovio.postcard.items.TextItem;
import ru.drarovio.postcard.quickaction.QuickAction;
import ru.drarovio.postcard.quickaction.QuickTool;
import ru.drarovio.postcard.views.PostView;
import ru.drarovio.utilslibrary.ad.AdBanner;
import ru.drarovio.utilslibrary.file.ExternalFileCache;

public class MainActivity extends Activity {
	/**
	 * Compared with the product of the squared acceleration magnitude and its change between two
	 * sensor events, so it is in squared units rather than m/s².
	 */
	private static final int ACCELERATION_THRESHOLD = 50000;
	private SensorManager sensorManager;
	/**
	 * The current and last sensor readings start at plain GRAVITY_EARTH, not its square, so the
	 * first event at rest gives about 96.2 × (96.2 − 9.81) ≈ 8300, which stays under the
	 * threshold.
	 */
	private float currentAcceleration;
	private float lastAcceleration;
	private float acceleration;
	/**
	 * The same list object the application holds, so layers outlive this activity's re-creation;
	 * PostView and this activity both change it directly.
	 */
	private List<Item> bitmaps;
	/**
	 * Stays null when ads are disabled at creation, and onBackPressed checks for that.
	 */
	private InterstitialAd interstitial;
	private ImageView layerLock;
	private PostView postView;
	private QuickTool quickTool;
	private AdBanner adBanner;
	private ApplicationEx app;
	
	@Override
	public void onStart() {
	   super.onStart();
	   EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
	   super.onStop();
	   EasyTracker.getInstance(this).activityStop(this);
	}
	
	static final String TAG = "MainActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_main);
		
		bitmaps = ((ApplicationEx)getApplicationContext()).bitmaps;
		acceleration = 0.00f;   
		currentAcceleration = SensorManager.GRAVITY_EARTH;
		lastAcceleration = SensorManager.GRAVITY_EARTH;
		layerLock = (ImageView)findViewById(R.id.layerLock);
		postView = (PostView)findViewById(R.id.postView);
		
		// PostView receives the shared list itself, so set and add calls made here are seen on its
		// next draw.
		postView.setBitmaps(bitmaps);
		final ImageView editButton = (ImageView)findViewById(R.id.textEdit);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Index of the layer being edited; the result handler uses an index of zero or
				// more to replace that layer in place instead of adding a new one.
				intent.putExtra("number", postView.currentEditItem);
				if(bitmaps.get(postView.currentEditItem) instanceof TextItem){
					intent.setClass(MainActivity.this, MakeTextActivity.class);
				}else{
					intent.setClass(MainActivity.this, MakeBitmapActivity.class);
				}
				// This request code is shared by both editors. onActivityResult reads a TextItem
				// parcel from the result for either one.
				startActivityForResult(intent, Constants.ACTIVITY_RESULT_GET_TEXT);
			}
		});
		
		// Панель выбора слоев
		final LinearLayout buttonLayout = (LinearLayout)findViewById(R.id.buttonLayout);
		final ImageView layerSelector = (ImageView)findViewById(R.id.layerSelector);
		
		postView.setOnCurrentChangeListener(new PostView.OnCurrentChangeListener() {
			
			@Override
			public void currentChange(int current){
				// An index outside 0..size-1, such as -1 when nothing is selected, resets the
				// selector icon and hides the layer panel.
				if(bitmaps.size()>current && current>-1){
					// Иконка для выбора слоев
					layerSelector.setImageBitmap(smallLayer(bitmaps.get(current).getBitmap(),32,32));
					// Показываем панель управления слоем
					buttonLayout.setVisibility(View.VISIBLE);
					
					// Показываем кнопку редактирования
					editButton.setVisibility(View.VISIBLE);
					
					// Изменяем кновку блокировки
					if(bitmaps.get(current).lock)
						layerLock.setImageResource(R.drawable.ic_action_device_access_secure);
					else layerLock.setImageResource(R.drawable.ic_action_device_access_not_secure);				
				}else{
					// Иконка для выбора слоев по умолчанию
					layerSelector.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_layers));
					// Скрываем панель выбора управления слоем
					buttonLayout.setVisibility(View.GONE);
				}
			}
		});
		
		// Кновка блокировки слоев редактирования
		layerLock.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Does nothing when no layer is selected; otherwise it flips the layer's lock
				// flag.
				if(postView.currentEditItem>-1){
					boolean lock = bitmaps.get(postView.currentEditItem).lock;
					bitmaps.get(postView.currentEditItem).lock = !lock;
					
					// lock holds the old value, so this branch runs when the layer has just become
					// locked: the panel is hidden and the selector icon reset, as when nothing is
					// selected.
					if(!lock){
						layerLock.setImageResource(R.drawable.ic_action_device_access_secure);
						layerSelector.setImageDrawable(getResources().getDrawable(R.drawable.ic_menu_layers));
						buttonLayout.setVisibility(View.GONE);
					}else{
						layerLock.setImageResource(R.drawable.ic_action_device_access_not_secure);
					}
				}		
			}
		});
		
		// Кновка передвижения слоя вверх
		final ImageView layerUp = (ImageView)findViewById(R.id.layerUp);
		layerUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postView.currentUp();
				postView.invalidate();
			}
		});
		
		// Кновка передвижения слоя вниз
		final ImageView layerDown = (ImageView)findViewById(R.id.layerDown);
		layerDown.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postView.currentDown();
				postView.invalidate();
			}
		});
		
		// Кновка удаления слоя
		final ImageView layerDelete = (ImageView)findViewById(R.id.layerDelete);
		layerDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postView.currentRemove();
				postView.invalidate();
			}
		});
		
		// Popup of canvas settings; each control reports its view id and a raw integer, which the
		// listener below turns into PostView settings.
		quickTool = new QuickTool(MainActivity.this,R.layout.popup_quick_tool);
		quickTool.setOnChangeListener(new QuickTool.OnChangeListener() {
			
			@Override
			public void onChange(int id,int value) {
				switch(id){
					case R.id.squereButton:
					case R.id.verticalButton:
					case R.id.horizontalButton:
						postView.setType(value);
						break;
					case R.id.sizeSeekBar:
						// Seek bar values are offset, so a value of 300 gives a size of 800.
						postView.setSizeView(value + 500);
						break;
					case R.id.scaleSeekBar:
						// Each seek-bar step adds 0.025 to the scale; a value of 12 gives 1 +
						// 12/40 = 1.3.
						postView.setScaleView(1.0d + ((double)value/40));
						break;
					case R.id.cornerSeekBar:
						postView.setCornerRadius(value);
						postView.invalidate();
						break;
					case R.id.colorFrameLayout:
						postView.clearColor = value;
						postView.invalidate();
						break;
				}
				
				// Fresh WRAP_CONTENT layout params, centred, are set after every change so the
				// view is measured and laid out again with its new size.
				postView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		});
		
		// Кнока настройки параметров рисунка
		ImageView canvasSettings = (ImageView)findViewById(R.id.canvasSettings);
		canvasSettings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				quickTool.show(v);			
			}
		});
		
		final ActionItem addGallery = new ActionItem(Constants.ID_ACTION_ADD_GALLERY, getString(R.string.action_add_galley), getResources().getDrawable(R.drawable.ic_action_content_picture));
		final ActionItem addTextAction = new ActionItem(Constants.ID_ACTION_ADD_TEXT,getString(R.string.action_add_text), getResources().getDrawable(R.drawable.ic_action_collections_view_as_list));
		final ActionItem addCamera = new ActionItem(Constants.ID_ACTION_ADD_CAMERA, getString(R.string.action_add_camera), getResources().getDrawable(R.drawable.ic_action_camera));
		
        // Popup with the three ways to add a layer; its action ids pick the branch in the click
        // listener below.
        final QuickAction addImageAction = new QuickAction(this, QuickTool.VERTICAL);
        
        addImageAction.setAnimStyle(QuickTool.ANIM_REFLECT);
        addImageAction.addActionItem(addGallery);
        addImageAction.addActionItem(addCamera);
        addImageAction.addActionItem(addTextAction);
        
        addImageAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Обрабатываем выбранный способ добавления слоя
				switch(actionId){
					case Constants.ID_ACTION_ADD_CAMERA:
						// The camera writes the photo to this fixed file. Its result reads it
						// back from the same place and deletes it afterwards.
						final ExternalFileCache fileCache = new ExternalFileCache(MainActivity.this, Constants.APP_DIRECTORY);
						final File file = fileCache.getSubDirFile(Constants.APP_CACHE_DIRECTORY, "photo.jpeg");
						Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT asks the camera app to write the full image to this file
						// rather than return a thumbnail in the result intent.
						cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
						startActivityForResult(cameraIntent, Constants.ACTIVITY_RESULT_GET_PHOTO_CAMERA); 					
						break;
					case Constants.ID_ACTION_ADD_GALLERY:
						Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
						photoPickerIntent.setType("image/*");
						startActivityForResult(photoPickerIntent, Constants.ACTIVITY_RESULT_GET_PHOTO_GALLERY); 
						break;
					case Constants.ID_ACTION_ADD_TEXT:
						Intent intent = new Intent();
						// -1 marks a new layer, so the result handler adds the returned item
						// instead of replacing one.
						intent.putExtra("number", -1);
						intent.setClass(MainActivity.this, MakeTextActivity.class);
						startActivityForResult(intent, Constants.ACTIVITY_RESULT_GET_TEXT);
						break;
				}
			}
		});
        
		// Добавляем слой на изображение
		ImageView addImage = (ImageView)findViewById(R.id.addImage);
		addImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				addImageAction.show(v);
			}
		});
		
		// Выбор слоев
		layerSelector.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new popup is built on each click, with one entry per layer whose action id is
				// the layer's index in the list, so the choice maps straight to setCurrent.
				int countItem = bitmaps.size();
				if(countItem>=0){
					final QuickAction layersAction = new QuickAction(MainActivity.this, QuickTool.VERTICAL);
					layersAction.setAnimStyle(QuickTool.ANIM_REFLECT);

					for(int i=0;i<countItem;i++){
						// Thumbnails here are 200 dp on the longer side, against 32 dp for the
						// selector icon.
						layersAction.addActionItem(new ActionItem(i,new BitmapDrawable(getResources(),smallLayer(bitmaps.get(i).getBitmap(),200,200))));
					}
					
			        layersAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
						@Override
						public void onItemClick(QuickAction source, int pos, int actionId) {
							postView.setCurrent(actionId);
						}
					});
			        layersAction.show(v);
				}
			}
		});
		
		// Кновка очистки холста
		ImageView clearButton = (ImageView)findViewById(R.id.clearButton);
		clearButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showClearDialog();				
			}
		});
		
		// Кновка предпросмотра
		ImageView previewButton = (ImageView)findViewById(R.id.previewButton);
		previewButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FileOutputStream fos = null;
				try {
					final ExternalFileCache fileCache = new ExternalFileCache(MainActivity.this, Constants.APP_DIRECTORY);
					final File file = fileCache.getSubDirFile(Constants.APP_CACHE_DIRECTORY, "image.png");
					// The rendered canvas is written to a fixed cache file as PNG, where the
					// quality value 100 has no effect. The preview screen gets only the file's
					// absolute path.
					fos = new FileOutputStream(file);
					
					// Создаем изображение для кэша
					postView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					
					Intent intent = new Intent();
					intent.setClass(MainActivity.this, PreviewActivity.class);
					intent.putExtra("file", file.getAbsolutePath());
					startActivity(intent);
					
				} catch (Exception e) {
					 // Writing or starting the preview can fail; the error is logged and the
					 // stream is still closed in the finally block.
					 Log.e("TAG", e.getMessage(), e);
				 }finally{
					 if(fos!=null){
						 try {
							 fos.close();
						 } catch (IOException e) {
							 Log.e("TAG", e.getMessage(), e);
						}
					 }
				 }
			}
		});
		
		// Проверяем интент на запрос создания открытки
		Intent intent = getIntent();
		// A null saved state means a first creation, so a re-created activity does not start the
		// text editor a second time for the same intent.
		if(intent!=null && savedInstanceState==null){
			if("MAKE_POST_CARD".equals(intent.getAction())){
				// Запускаем редактор для ввода текста
				Intent textIntent = new Intent();
				textIntent.setClass(MainActivity.this, MakeTextActivity.class);
				// Only the "text" extra is passed, with no "number", for the new text editor.
				textIntent.putExtra("text", intent.getExtras().getString("text"));
				startActivityForResult(textIntent, Constants.ACTIVITY_RESULT_GET_TEXT);
			}
		}
		
		// Устанавливаем обработчик на изменени размера области рекламы
		AdBanner.OnResizeAdListener listenerAd = new AdBanner.OnResizeAdListener() {
			
			@Override
			public void resizeAd() {
				// Устаналиваем ограничени на размер бифинки
				Rect r = new Rect();
				// The visible size of the frame around PostView becomes its size limit, so the
				// card fits the space the banner leaves free.
				FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
				frameLayout.getGlobalVisibleRect(r);
				
				postView.maxWidth = r.width();
				postView.maxHeight = r.height();
				
				postView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));		
			}
		};
		
		app = ((ApplicationEx)getApplicationContext());
		
		// Проверяем настройки отображения рекламы
		if(app.adParams.isAdShow()){
			// Устанавливаем рекламму
			adBanner = new AdBanner(Constants.AD_BANNER_ID, this, (LinearLayout)findViewById(R.id.mainReklama), null, app.adParams, listenerAd);
			adBanner.loadAd(app.adParams);
			
			// Подготавливаем полноэкранную рекламу
			interstitial = new InterstitialAd(MainActivity.this);
		    // Указываем идентификатор блока рекламы Interstitial
		    interstitial.setAdUnitId(Constants.AD_FULL_ID);
		    // Загружаем рекламу для полноэкранного объявления
		    interstitial.loadAd(new AdRequest.Builder().build());

		}
		
		// Если не первый запуск приложения то отанавливаем в сохраненное состояние
		if(savedInstanceState != null){
			// Keys match those written in onSaveInstanceState; QuickTool and PostView both receive
			// the values so the controls and the canvas agree.
			int size = savedInstanceState.getInt("size");  
			double scale = savedInstanceState.getDouble("scale");
			float radius = savedInstanceState.getFloat("radius");
			int type = savedInstanceState.getInt("type");
			int color = savedInstanceState.getInt("color");
			
			// The saved clear color goes only to PostView; QuickTool's init takes no color.
			quickTool.init(size, scale, radius, type);
			postView.init(size, scale, radius, type, color);
			
			// Устаналиваем ограничени на размер бифинки
			Rect r = new Rect();
			// Size limits are measured again here because the banner callback may not run after
			// re-creation.
			FrameLayout frameLayout = (FrameLayout)findViewById(R.id.frameLayout);
			frameLayout.getGlobalVisibleRect(r);
			
			postView.maxWidth = r.width();
			postView.maxHeight = r.height();
			
			postView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));		
		}
	}
	
	@Override
	public void onBackPressed() {
		// Shows the interstitial only if it has finished loading and ads are still allowed, then
		// leaves through the normal back handling.
		if(interstitial != null){
			if(interstitial.isLoaded() && app.adParams.isAdShow()){
				interstitial.show();
			}
		}
		
		super.onBackPressed();
	}
	
	@Override
	protected void onResume() {
		super.onResume();		
		// The shake listener is registered only while resumed and removed in onPause, so shakes do
		// not raise the dialog while the screen is hidden.
		enableAccelometerListener();
		
		try {
			// Ad settings can change after onCreate; if ads are now off, a banner made earlier is
			// hidden.
			if(!app.adParams.isAdShow()){
				if(adBanner != null){
					adBanner.hide();
				}
			}
			
		} catch (Exception e) {
			 Log.e(TAG, e.getLocalizedMessage(), e);
		}
	}
	
	@Override
	protected void onPause() {
		// sensorManager is set only in enableAccelometerListener, so the null check covers a pause
		// before it has run.
		disableAccelometerListener();
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves only canvas settings; the layers live in the application's list and are not
		// written to the bundle.
		outState.putInt("size", postView.getSizeView());
		outState.putDouble("scale", postView.getScaleView());
		outState.putFloat("radius", postView.getCornerRadius());
		outState.putInt("type", postView.getType());
		outState.putInt("color", postView.getClearColor());
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.activity_main_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.item_about:
			// The dialog is built in onCreateDialog under this id.
			showDialog(Constants.ID_DIALOG_ABOUT);
			break;
		}
		return true;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog alertDialog = null;
		Dialogs dialog;

		// Only the about id yields a dialog; any other id returns null.
		switch(id) {
			case Constants.ID_DIALOG_ABOUT:
				dialog = new Dialogs(this, builder);
				alertDialog = dialog.showDialog(id);
				break;
		}

		return alertDialog;    
	}
	
	/**
	 * Преобразует dp в pixel
	 * @param dips значение для перевода
	 * @return полученный результат 
	 */
	public float dipToPixels(float dips) {
		Resources r = getResources();
        // Scales by the screen's density relative to 160 dpi: at 480 dpi, 10 dp gives 10 × 3 = 30
        // pixels.
        return dips * (r.getDisplayMetrics().densityDpi / (float)DisplayMetrics.DENSITY_DEFAULT);
	}
	
	/**
	 * Возвращает маленькую копию изображение
	 * @param bitmap фон
	 * @return полученный результат 
	 */
	public Bitmap smallLayer(Bitmap bitmap, int newWidth, int newHeight){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		
		// Both factors divide by the longer side, so with equal target sizes the aspect ratio is
		// kept and the longer side ends at the target. At 320 dpi a 640×320 image with a 32 dp
		// target scales by 64/640 = 0.1, giving 64×32.
		int max = Math.max(width, height);
		
		float scaleWidth = dipToPixels(newWidth) / max;
		float scaleHeight = dipToPixels(newHeight) / max;
		
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		
		// A new, filtered bitmap is returned; the source bitmap is not changed.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		return bitmap;
	}
	
	// Обработка результатов запущенных активити
	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
	    switch (requestCode) { 
	    case Constants.ACTIVITY_RESULT_GET_PHOTO_GALLERY:
	        if(resultCode == RESULT_OK){  
	            Uri selectedImage = imageReturnedIntent.getData();
	            try {
					InputStream imageStream = getContentResolver().openInputStream(selectedImage);
	                //Проверяем сколько памяти нужно выделить
	                BitmapFactory.Options o = new BitmapFactory.Options();
	                // First pass reads only the image size without allocating pixels; the stream
	                // is then closed and opened again for the real decode.
	                o.inJustDecodeBounds = true;
	               
	                BitmapFactory.decodeStream(imageStream, null, o);
	                imageStream.close();
	               
	                int imageHeight = o.outHeight;
	                int imageWidth = o.outWidth;
	                // The sample size comes from the shorter side: 3000×2000 gives
	                // round(2000/1000) = 2, decoding at 1500×1000. 1200×800 gives round(0.8) = 1,
	                // and BitmapFactory treats values of 1 or less as no subsampling.
	                if(imageHeight>1000 || imageWidth>1000){
		                if(imageWidth>imageHeight){
		                	o.inSampleSize = Math.round(imageHeight/1000f);
		                }else{
		                	o.inSampleSize = Math.round(imageWidth/1000f);
		                }
	                }
	                
	                // Turns bounds-only mode off so the second decode returns pixels with the
	                // chosen sample size.
	                o.inJustDecodeBounds = false;
	                
					imageStream = getContentResolver().openInputStream(selectedImage);
					Bitmap bitmap = BitmapFactory.decodeStream(imageStream,null,o);
					imageStream.close();
					postView.addItem(new ImageItem(bitmap));
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
				}
	        }
	        break;
	    case Constants.ACTIVITY_RESULT_GET_PHOTO_CAMERA:
	    	if(resultCode == RESULT_OK){ 
	    		try{
					final ExternalFileCache fileCache = new ExternalFileCache(this, Constants.APP_DIRECTORY);
					final File file = fileCache.getSubDirFile(Constants.APP_CACHE_DIRECTORY, "photo.jpeg");
					
	                //Проверяем сколько памяти нужно выделить
	                BitmapFactory.Options o = new BitmapFactory.Options();
	                o.inJustDecodeBounds = true;
	                
	                // Reads the size of the file the camera wrote to the same fixed path used when
	                // the capture was started.
	                BitmapFactory.decodeFile(file.getAbsolutePath(), o);
	                
	                int imageHeight = o.outHeight;
	                int imageWidth = o.outWidth;
	                if(imageHeight>1000 || imageWidth>1000){
		                if(imageWidth>imageHeight){
		                	o.inSampleSize = Math.round(imageHeight/1000f);
		                }else{
		                	o.inSampleSize = Math.round(imageWidth/1000f);
		                }
	                }
	                
	                o.inJustDecodeBounds = false;
	                
					// The same two-pass decode and shorter-side sample size as for gallery images,
					// applied to the file path.
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),o);
					postView.addItem(new ImageItem(bitmap));
					
					// Удаляем фаил т.к. он нам больше не нужен
					file.delete();
	    		}catch(Exception e){
	    			Log.e(TAG, e.getMessage(), e);
	    		}
	        }
	    	
	        break;
	    case Constants.ACTIVITY_RESULT_GET_TEXT:
	    	if(resultCode == RESULT_OK){ 
	    		// The returned item is read as a TextItem parcel from the "item" extra.
	    		TextItem item = imageReturnedIntent.getExtras().getParcelable("item");
	    		
	    		// With no "number" in the result, the default -1 makes the item a new layer.
	    		int currentItem = imageReturnedIntent.getExtras().getInt("number", -1);
	    		
	    		// An index of zero or more replaces that entry in the shared list, and only a
	    		// redraw is needed because PostView holds the same list.
	    		if(currentItem>=0){
	    			bitmaps.set(currentItem, item);
	    			postView.invalidate();
	    		}else{
	    			postView.addItem(item);
	    		}
	    	}
	        break;
	    }
	    super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}
	
	public void showClearDialog(){
		// Runs both from the clear button and from a shake; the negative button has no listener,
		// so "no" just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
		builder.setMessage(R.string.dialog_clear_canvas_title);
		builder.setNegativeButton(R.string.dialog_button_no, null);
		builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Values mirror the seek-bar defaults: size 800, scale 1.3, no corner radius, square
				// type.
				quickTool.init(800,1.3,0f,PostView.TYPE_SQUERE);
				
				// QuickTool is reset before PostView is cleared, then the layout params are set
				// again so the view is laid out at the reset size.
				postView.clear();
				
				postView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
		});
		
		builder.show();
	}
	
	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			float x = event.values[0];
		    float y = event.values[1];
		    float z = event.values[2];
		    lastAcceleration = currentAcceleration;
		    // Squared magnitude of the acceleration vector; at rest it is about 9.81² ≈ 96.2.
		    currentAcceleration = x * x + y * y + z * z;
		    // The magnitude times its change favours sudden strong jumps: going from 96 to 300
		    // gives 300 × 204 = 61200, above the 50000 threshold.
		    acceleration = currentAcceleration * (currentAcceleration - lastAcceleration);
		    // Each event above the threshold calls showClearDialog, which builds and shows a new
		    // dialog every time.
		    if (acceleration > ACCELERATION_THRESHOLD) {
		    	showClearDialog();
		    }	
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void enableAccelometerListener(){
		// The listener is registered for the default accelerometer at normal delay, and the same
		// sensor is passed when it is unregistered.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
	}
	
	private void disableAccelometerListener(){
		if(sensorManager != null){
			sensorManager.unregisterListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
		}
	}
}
