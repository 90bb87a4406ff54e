/*
 * Runs a tile-swap puzzle. The level picks a tile count, and a raw image is scaled to the screen,
 * cut into a square grid of ImageViews tagged with their home index, shuffled, and laid out row by
 * row. Tapping two different tiles swaps their pictures and tags, counts a move, and checks
 * whether every position holds its own index again; when it does, the clock stops and a win dialog
 * appears. A one-second Timer advances a shared Calendar shown as minutes and seconds. Board
 * order, moves, clock and game state live in static fields, so a recreated instance can rebuild
 * the same board on fresh views.
 */
package com.lanravex.aaudi884;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanravex.aaudi884.Helper.Enumerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class PuzzleView extends BaseActivity{
	/**
	 * Only hour, minute and second are zeroed and advanced, so the date is ignored. Being static,
	 * the elapsed time survives recreation.
	 */
	private static Calendar calendar = Calendar.getInstance();
	/**
	 * originalOrderImages holds the tiles by home index, and userImages holds the current board
	 * order.
	 */
	private static ArrayList<ImageView> originalOrderImages, userImages;
	private static boolean gameOver = false;
	private static ImageView previouslySelectedImage = null;
	/**
	 * tiles is a square count whose root is the grid side. moveCounter survives recreation and is
	 * reset only by clearData.
	 */
	private static int moveCounter, tiles;
	private Timer myTimer;
	private TextView txtMoveCount;
	private ImageView imgBack;
	private LinearLayout puzzleContainer;
	/**
	 * These are pixels taken off the screen height when scaling: 60 for the top bar, plus 50 once
	 * the banner is visible.
	 */
	private int topBarHeight=60, adsHeight = 0;
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The activity is about to be recreated, or left for another app; cancelling stops the old
		// timer from ticking alongside the one a new instance starts, and onRestart starts it again.
		if(myTimer!=null)
			myTimer.cancel();
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Resumes the clock when the activity comes back, unless the puzzle is solved.
		if(!gameOver)
			this.showTimer();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
	    // Back ends the game and returns true, so the default handling is skipped. Every other key
	    // goes to the superclass.
	    boolean result = true;
	    switch (keyCode){
	        case KeyEvent.KEYCODE_BACK:{
	            this.clearData();
	            break;
	        }
	        default: {
	            result = super.onKeyDown( keyCode, event );
	            break;
	        }
	    }
	    return result;
	}
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.puzzle_view); 
        this.setBackgroundPosition();
        this.setBanner(R.id.advertising_banner_view);
        View banner =  findViewById(R.id.advertising_banner_view);
        // This reads the visibility after setBanner has had its chance to change it.
        if(banner.getVisibility()==View.VISIBLE)
        	adsHeight = 50;
        // Requires the level extra; without it, getExtras or get returns null and this line
        // throws.
        String level = getIntent().getExtras().get("level").toString();
		this.getTilesFromLevel(level);
		// A saved state means a recreation, so the existing shuffle, moves and clock are reused
		// instead of starting over, unless the process was restarted and the static order is gone.
		boolean recreateImages=true;
		if(savedInstanceState != null && userImages != null)
			recreateImages=false;
		this.initializeView(recreateImages);	
    }
	private void initializeView(boolean recreateImages){
		// Only a new game resets the clock; a recreation keeps the static time.
		if(recreateImages)
			this.initializeCalendar();
		txtMoveCount=(TextView)findViewById(R.id.txt_moves);
		txtMoveCount.setText(String.valueOf(moveCounter));
		// Shows the stored time before the timer's first tick, which runs with no delay and
		// already adds one second.
		this.bindTime();
		imgBack = (ImageView)findViewById(R.id.img_back);
		imgBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				PuzzleView.this.backClicked();
			}
		});
		// A tile marked on the old views is not on this board.
		previouslySelectedImage = null;
		// Tile views are always built anew for this instance. bindUnsortedPuzzle then either
		// shuffles them or puts them in the saved order.
		this.cropPuzzleImage();	
        this.bindUnsortedPuzzle(recreateImages);
        if(!gameOver)
        	this.showTimer();
	 }
	private void initializeCalendar(){
		// HOUR is the 12-hour field; with minute and second zeroed, bindTime shows 0 : 0.
		calendar.set(Calendar.HOUR, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
	}
	private void clearData(){
		// Resets the statics so the next puzzle opened starts fresh. userImages is kept, but
		// onCreate reuses it only when a saved state exists.
		gameOver = false;
        moveCounter=0;
        previouslySelectedImage = null;
        if(myTimer!=null)
        	myTimer.cancel();
        this.finish();
	}
	private void backClicked(){
		this.clearData();
	}
	private void showTimer(){
		// Each call makes a new Timer whose task runs at once and then every 1000 ms on the timer
		// thread.
		myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				TimerMethod(); 
			}
		}, 0, 1000);
	}
	private void TimerMethod() { 
        // The Calendar and its text view are updated only on the UI thread, through this Runnable.
        this.runOnUiThread(Timer_Tick);
    }
    private Runnable Timer_Tick = new Runnable() {
		public void run() {  
        	// Calendar.add carries seconds into minutes, so 59 seconds plus one shows 1 : 0.
        	calendar.add(Calendar.SECOND, 1);
        	PuzzleView.this.bindTime();
        }
    };
    private void bindTime(){
    	TextView txtTimer = (TextView)findViewById(R.id.txt_time);  
        // Fields are not zero-padded and hours are not shown: 65 seconds reads 1 : 5.
        String time = calendar.get(Calendar.MINUTE)+" : "+calendar.get(Calendar.SECOND);
        txtTimer.setText(time);
    }
    private void getTilesFromLevel(String level){ 
    	// An unknown level leaves tiles at its earlier value, which is zero in a new process.
    	if(level.compareTo(Enumerator.PuzzleLevels.EASY.name())==0)
			tiles = Enumerator.PuzzleLevels.EASY.getTilesQty();
		else if(level.compareTo(Enumerator.PuzzleLevels.MEDIUM.name())==0)
			tiles = Enumerator.PuzzleLevels.MEDIUM.getTilesQty();
		else if(level.compareTo(Enumerator.PuzzleLevels.HARD.name())==0)
			tiles = Enumerator.PuzzleLevels.HARD.getTilesQty();
	}
    private void addMoves(){
    	moveCounter++;
    	txtMoveCount.setText(String.valueOf(moveCounter));
    }
    private boolean hasFinish(){
    	ImageView imageUser;
    	// The board is finished when each position i holds the tile tagged i; on 9 tiles, the tags
    	// must read 0 to 8 in order.
    	for(int i = 0;i<originalOrderImages.size();i++){
    		imageUser = userImages.get(i);
    		if(i!=Integer.valueOf(imageUser.getTag().toString())){
    			return false;
    		}
    	}
    	gameOver = true;
    	myTimer.cancel();
    	return true;
    }
    private void showDialog(){
    	final AlertDialog.Builder builder = new AlertDialog.Builder(PuzzleView.this);
    	// Back cannot cancel this dialog; Close only dismisses it and leaves the solved board and
    	// stopped clock.
    	builder.setMessage(R.string.win_game).setCancelable(false)
    	.setNegativeButton("Close", new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int id) {
    			dialog.cancel();
    		}
    	});	
		AlertDialog alert = builder.create();
		alert.show();
    }
    private void changeImagesInMemory(ImageView image1, ImageView image2){
		// The two views are found by their current tags and stored at the slots where they were
		// found. The list keeps the same view objects, and the swapped tags carry the new order.
		int index1 = -1, index2=-1;
		String tag1 = image1.getTag().toString();
		String tag2 = image2.getTag().toString(); 
		for(int i=0;i<userImages.size();i++){
			ImageView element = userImages.get(i);
			if(element.getTag().toString().compareTo(tag1)==0)
				index1 = i;
			else if(element.getTag().toString().compareTo(tag2)==0)
				index2 = i;
			if(index1>=0 && index2>=0){
				//interchanges
				userImages.set(index1, image1);
				userImages.set(index2,image2);
				break;
			}
		}
	}
    private void interchange(ImageView image1, ImageView image2){
		// Swaps pictures and tags, not the views, so each grid cell stays in place and only its
		// content and home index move.
		Drawable auxiliarImage = image1.getDrawable();
		Object auxTag = image1.getTag(); 
		image1.setImageDrawable(image2.getDrawable());
		image1.setTag(image2.getTag());
		image2.setImageDrawable(auxiliarImage);
		image2.setTag(auxTag);
		this.changeImagesInMemory(image1, image2);
		this.addMoves();
		// The check comes after the move count, so the winning swap is counted.
		if(this.hasFinish())
			this.showDialog();
	}
    private void imageClicked(ImageView clickedImage){
		// Red marks a selection; after the second tap, both tiles go back to black, whether they
		// were swapped or not.
		clickedImage.setBackgroundColor(Color.RED);
		if(previouslySelectedImage == null)
			previouslySelectedImage = clickedImage;
		else{
			int previousImageId = Integer.valueOf(previouslySelectedImage.getTag().toString()),
				currentImageId = Integer.valueOf(clickedImage.getTag().toString());
			// Tags are unique, so equal ids mean the same tile tapped twice, which only clears the
			// selection and adds no move.
			if(previousImageId!=currentImageId)
				this.interchange(previouslySelectedImage, clickedImage);
			previouslySelectedImage.setBackgroundColor(Color.BLACK);
			previouslySelectedImage=null;
			clickedImage.setBackgroundColor(Color.BLACK);
		}
	}
    /**
     * Picks a power-of-two sample size so the image fits the usable screen. Example: 1200x1600
     * image, 480x800 screen, 800-60-50=690 high: ceil(2.5)=3 and ceil(2.32)=3, rounded up to an
     * inSampleSize of 4.
     */
    private Bitmap resizeImage(Bitmap bOriginal, int resourceId){
    	Bitmap bmImage;
    	double screenWidth = getWindowManager(). getDefaultDisplay().getWidth(),
    			 screenHeight = getWindowManager(). getDefaultDisplay().getHeight()-topBarHeight-adsHeight,
    			 sampleSizeWidth = bOriginal.getWidth()/screenWidth,
    			 sampleSizeHeight = bOriginal.getHeight()/screenHeight;
    	int sampleWidth = (int)Math.ceil(sampleSizeWidth),
    		sampleHeight = (int)Math.ceil(sampleSizeHeight);
    	int sampleSize = Math.max(sampleWidth, sampleHeight); 
    	// The decoder rounds a sample size down to a power of two, which would leave the image
    	// larger than the screen, so it is rounded up here.
    	sampleSize = Integer.highestOneBit(2 * sampleSize - 1);
    	// A zero-size image gives 2*0-1 = -1, whose highest bit is negative, so the original
    	// bitmap is kept. Any positive size decodes the resource again, even at a sample size of
    	// 1.
    	if(sampleSize > 0){
    		BitmapFactory.Options o = new BitmapFactory.Options();  
    		o.inSampleSize = sampleSize;
       		Rect rect=new Rect(); 
    		InputStream imageStream = getResources().openRawResource(resourceId);
    		bmImage = BitmapFactory.decodeStream(imageStream, rect, o);
    		try {
    			imageStream.close();
    		} catch (IOException e) {}
    		System.gc();
    	}
    	else{
    		bmImage = bOriginal;
    	}
    	return bmImage;
	}
    private void cropPuzzleImage(){
		originalOrderImages = new ArrayList<ImageView>();
		InputStream imageStream = getResources().openRawResource(R.drawable.puzzle);
		// This full-size decode is used by resizeImage only for its dimensions, unless the sample
		// size is not positive.
		Bitmap image = BitmapFactory.decodeStream(imageStream);
		try {
			imageStream.close();
		} catch (IOException e) {}
		image = this.resizeImage(image, R.drawable.puzzle);
		
    	// The grid side comes from the tile count, so 16 tiles give 4. Integer division drops
    	// leftover edge pixels: a 479-wide image gives 119-pixel parts.
    	int rowSquares = (int)Math.sqrt(tiles);
    	int imageWidth = image.getWidth();
    	int imageHeight = image.getHeight();
    	int widthOfOnePart = imageWidth / rowSquares;
    	int heightOfOnePart = imageHeight / rowSquares;
    	 
    	int yCoord = 0, counter  = 0;
    	// x walks rows and y walks columns. counter numbers the tiles row by row, so on a 3x3 grid
    	// the tile at row 1, column 2 gets tag 5.
    	for (int x = 0; x < rowSquares; ++x) {
    		int xCoord = 0;
    		for (int y = 0; y < rowSquares; ++y) {
    			Bitmap cropedBitmap = Bitmap.createBitmap(image,   
    					xCoord, yCoord, widthOfOnePart, heightOfOnePart); 
    			ImageView imgPart = new ImageView(this);
    			// The tag is an Integer, which the other methods read back through toString and
    			// parse.
    			imgPart.setTag(counter);
    			imgPart.setImageBitmap(cropedBitmap);	
    			imgPart.setPadding(1, 1, 1, 1);
    			imgPart.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						PuzzleView.this.imageClicked((ImageView)view);
					}
				});
    			originalOrderImages.add(imgPart);
    			xCoord += widthOfOnePart;
    			counter++;
    		}
    		yCoord += heightOfOnePart;
    	}
    	System.gc();
	}
    /**
     * Rebuilds the saved order on the fresh views. Each old view's tag is a home index, and the
     * new view with that index is taken from originalOrderImages.
     */
    private void getLastOrderOfTiles(){
    	ArrayList<ImageView> newUserImages = new ArrayList<ImageView>();
    	
    	for(int i=0;i<userImages.size();i++){
    		int imageTag = Integer.valueOf(userImages.get(i).getTag().toString());
    		ImageView newImage = originalOrderImages.get(imageTag);
    		newUserImages.add(newImage);
    	}
    	// The same list object is refilled in place.
    	userImages.clear();
    	userImages.addAll(newUserImages);
	}
    private void bindUnsortedPuzzle(boolean recreateImages){
    	puzzleContainer=(LinearLayout)findViewById(R.id.puzzle_container);
    	int rowSquares = (int)Math.sqrt(tiles);
		if(recreateImages){
			userImages = new ArrayList<ImageView>();
			// Copied before shuffling so originalOrderImages keeps home order for later rebuilds.
			userImages.addAll(originalOrderImages);
			Collections.shuffle(userImages);
		}
		else
			this.getLastOrderOfTiles();
		ImageView image;
		int counter = 0;
		for (int x = 0; x < rowSquares; ++x) {
			// Despite its name, puzzleColumn is a horizontal row of rowSquares tiles, and the rows
			// stack in puzzleContainer.
			LinearLayout puzzleColumn = new LinearLayout(this);
			puzzleColumn.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			puzzleColumn.setLayoutParams(layoutParams);
    		for(int y=0;y<rowSquares;++y){
    			image = userImages.get(counter);
    			// A view can have only one parent, so it is detached from any earlier row before
    			// being added.
    			LinearLayout previousParent = (LinearLayout)image.getParent();
    			if(previousParent!=null)
    				previousParent.removeView(image);
    			counter++;
    			puzzleColumn.addView(image); 
    		}
    		puzzleContainer.addView(puzzleColumn);
		}
	}
}
