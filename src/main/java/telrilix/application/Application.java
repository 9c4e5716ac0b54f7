/*
 * Runs a touch-driven song editor as an Android activity: onCreate publishes the activity through
 * static fields, initializes sound, folders and tracks, and installs a full-screen Panel. Panel
 * draws the MidiArea's current room (piano roll, track roll or mixer) with tool columns, a top
 * readout bar and all overlay forms. Touches go through MouseDown, MouseMove and MouseUp; the
 * first enabled overlay takes each event, otherwise the toolbars, tempo slider and editing area
 * share it. Calls share state through button Pressed flags, selectorButtonsIsTrigged (set on down,
 * cleared at the end of a main-area up), and the view offsets and Area_X2 that onDraw writes for
 * the touch handlers.
 */
package telrilix.application;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import telrilix.application.Conversions.MidiFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Slider;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

/**
 * Single activity of the editor. Other code reaches it and its panel through the static This
 * field, so only one live instance is expected at a time.
 */
public class Application extends Activity {
		/**
		 * Filled in onCreate and null before it runs, so code that reads these statics must run
		 * after the activity has been created.
		 */
		public static Resources GetResources = null;
		public static Context GetContext = null;
		
		/**
		 * Set in onCreate. The confirmation runnables below go through This instead of the
		 * enclosing instance to reach the panel and call finish.
		 */
		public static Application This = null;
		
		public static int SoundChoice = 0;
			
    View m_view;

	/**
	 * Stays null until InitializeComponents runs; onKeyDown, the menu handlers and BackToTrackRoll
	 * all dereference it without a check.
	 */
	public Panel m_panel = null;

	 /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The static handles are assigned before any of the initialize calls below, so those calls
        // can already reach the activity, its resources and its context through them.
        This = this;
        
        GetResources = getResources();
        GetContext = this;
        
        SoundManager.Initialize();
        
        // Runtime.getRuntime returns the process-wide singleton, so this reassignment yields the
        // same object as the field initializer; onDraw reads it for the memory readout.
        s_runtime = Runtime.getRuntime();
        
        FolderHandler.InitializeContentFolders();
        
        // Builds the Panel, whose field initializers decode every bitmap and construct the
        // MidiArea, before Track.Initialize runs.
        InitializeComponents();
        
        Track.Initialize();
        
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key never closes the activity directly; it asks for confirmation through the
	    // shared question notice.
	    if ( keyCode == KeyEvent.KEYCODE_BACK ) {
	    	
	    	// The runnable holds the shutdown steps and is handed to the notice, which decides
	    	// when it runs. Recording and sound tracker resources are released before SoundManager
	    	// itself, then temp files are cleared, and finish ends the activity last.
	    	m_panel.midiArea.m_noticeQuestion.Show(new Runnable(){public void run(){
	    		
	    		This.m_panel.midiArea.m_frmRecording.ReleaseAll();
	    		This.m_panel.midiArea.m_soundTracker.ReleaseAll();
	    		SoundManager.Release();
	    		
	    		FolderHandler.ClearTempFiles();
	    		
		    	This.finish();
		    	
	    	}}, "Are you sure you want to quit?", "Quit?");
	    	
	        // Both branches return false and neither calls the superclass method, so the activity
	        // never takes its default back-key path here.
	        return false;
	    }
	    return false;
	}
	
    @Override
    protected void onStop() {
            super.onStop();
    }	
	
	/**
	 * Kept for the memory readout in onDraw, which converts its byte counts to megabytes.
	 */
	Runtime s_runtime = Runtime.getRuntime();
	
	public boolean Created = false;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Toast.makeText(this, "Cracked by sample_user @ market.example", Toast.LENGTH_LONG).show() ;

        // Five items are added in order: New, Save, Open, Track roll and Mixer. Each listener
        // returns false, which lets Android continue its normal menu-item processing after the
        // click.
        MenuItem item = menu.add("New");
        item.setIcon(R.drawable.button_new_document);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(final MenuItem item) {
                	
                	// GetViewTextContext is non-null while a song is being generated, so New, Save
                	// and Open do nothing during generation.
                	if(GetViewTextContext() == null){
                		
                		// The same m_noticeQuestion object is reused for every question, so any
                		// question already open is closed before this one is shown.
                		ClouseAllNotices();
                		
                		m_panel.midiArea.m_noticeQuestion.Show(new Runnable(){
                			public void run(){
                					// Only the confirm path closes the other forms and resets the
                					// song; choosing not to confirm leaves every form and the song
                					// as they were.
                					This.CloseAllOtherForms();
									This.m_panel.midiArea.NewFile();
								}
                		}, "Are you sure you want to reset to a new file?", "New file");
                		// Redraws so the question appears at once instead of waiting for the next
                		// touch.
                		m_panel.invalidate();
                	}
                			
            		return false;
                }
        });

        item = menu.add("Save");
        item.setIcon(R.drawable.button_save);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                	if(GetViewTextContext() == null){
                		// Closing all other forms first leaves the export form as the only enabled
                		// overlay, so the overlay chain in the touch handlers sends the next
                		// touches to it.
                		CloseAllOtherForms();
                		m_panel.midiArea.m_frmExportSong.Show();
                		m_panel.invalidate();
                	}
            		return false;
                }
        });
        
        item = menu.add("Open");
        item.setIcon(R.drawable.button_open);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                	if(GetViewTextContext() == null){
                		CloseAllOtherForms();
                		m_panel.midiArea.m_frmOpenSong.Show();
                		m_panel.invalidate();
                	}
            		return false;
                }
        });
        
        item = menu.add("Track roll");
        item.setIcon(R.drawable.button_trackrolll);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                	
                	// Shares the same room-leaving steps that the back button in the left tool
                	// column uses.
                	BackToTrackRoll();
                			
            		return false;
                }
        });
        
        item = menu.add("Mixer");
        item.setIcon(R.drawable.button_mixer);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                public boolean onMenuItemClick(MenuItem item) {
                	
                	// Leaving the piano roll (room 1) stops playback, moves the marker back, drops
                	// the note selection and saves the piano roll contents, in that order;
                	// skipping the save would lose the pattern edits made in that room.
                	if(m_panel.midiArea.m_room == 1){
            			m_panel.midiArea.StaticStop();
            			m_panel.midiArea.SwitchMarkerToTrackRoll();
            			m_panel.midiArea.UnselectAllNote();
            			
            			m_panel.midiArea.SavePianoRollRoomContents();
            		}
					// Room 3 is the mixer. m_currentRoom stays 1, so the panel still draws the
					// toolbars and handles touches while midiArea renders the mixer.
					m_panel.midiArea.m_room = 3;
					m_panel.m_currentRoom = 1;
					m_panel.invalidate();
                			
            		return false;
                }
        });
        
       return true;
	}
	
	/**
	 * Returns to the track roll (room 2) from any room, saving piano roll contents first when
	 * leaving room 1.
	 */
	public void BackToTrackRoll(){
		if(m_panel.midiArea.m_room == 1){
			// Playback is stopped before the marker switch and the save, so playback is no longer
			// running when the contents are written back.
			m_panel.midiArea.StaticStop();
			m_panel.midiArea.SwitchMarkerToTrackRoll();
			m_panel.midiArea.UnselectAllNote();
			
    		m_panel.midiArea.SavePianoRollRoomContents();
    	}
		m_panel.midiArea.m_room = 2;
		m_panel.m_currentRoom = 1;
		// Hides and disables the selection rectangle and its buttons, then recomputes the track
		// selection so no stale selector from another room stays on screen.
		m_panel.midiArea.SelectorEnable = false;
		m_panel.midiArea.SelectorRenderable = false;
		m_panel.midiArea.UpdateSelection_forTracks();
		m_panel.invalidate();
	}
	
	
	/**
	 * Closes only the question notice, unlike CloseAllOtherForms, which also closes every form.
	 */
	public void ClouseAllNotices(){
		if(m_panel.midiArea.m_noticeQuestion.Enable){
			m_panel.midiArea.m_noticeQuestion.Close();
		}
	}
	
	/**
	 * Closes each enabled form and then the question notice. The virtual keyboard is not closed
	 * here, so it can stay open across menu actions.
	 */
	public void CloseAllOtherForms(){
		//Close all other forms
		if(m_panel.midiArea.m_frmExportSong.Enable){
			m_panel.midiArea.m_frmExportSong.Close();
		}
		
		if(m_panel.midiArea.m_frmOpenSong.Enable){
			m_panel.midiArea.m_frmOpenSong.Close();
		}
		
		if(m_panel.midiArea.m_frmNoteSettings.Enable){
			m_panel.midiArea.m_frmNoteSettings.Close();
		}
		
		if(m_panel.midiArea.m_frmTrackSettings.Enable){
			m_panel.midiArea.m_frmTrackSettings.Close();
		}
		
		if(m_panel.midiArea.m_frmChangeEffect.Enable){
			m_panel.midiArea.m_frmChangeEffect.Close();
		}
		
		if(m_panel.midiArea.m_frmChooseEffect.Enable){
			m_panel.midiArea.m_frmChooseEffect.Close();
		}
		
		if(m_panel.midiArea.m_frmEffectPanel.Enable){
			m_panel.midiArea.m_frmEffectPanel.Close();
		}
		
		if(m_panel.midiArea.m_frmAudioSettings.Enable){
			m_panel.midiArea.m_frmAudioSettings.Close();
		}
		
		if(m_panel.midiArea.m_frmRecording.Enable){
			m_panel.midiArea.m_frmRecording.Close();
		}
		
		
		if(m_panel.midiArea.m_noticeQuestion.Enable){
			m_panel.midiArea.m_noticeQuestion.Close();
		}
	}
	

	
	/**
	 * Android requires requestWindowFeature to be called before setContentView, so the window
	 * flags and the no-title request must stay ahead of creating and installing the panel.
	 */
	public void InitializeComponents(){
		//Requesting no title and no status bar
		getWindow().setFlags(
				 WindowManager.LayoutParams.FLAG_FULLSCREEN,
				 				 WindowManager.LayoutParams.FLAG_FULLSCREEN );
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Create the panel and set it as the content view of this activity
        m_panel = new Panel(this);
        setContentView(m_panel);
	}
	
	// Returns the progress text while a song is being generated, otherwise null
	public String GetViewTextContext(){
		// Delegates to the sound tracker; the menu handlers and the time readout in onDraw use its
		// null result to mean nothing is being generated.
		return m_panel.midiArea.m_soundTracker.GetGenerateProcess();
	}

	/**
	 * Custom view that owns every bitmap, button and the MidiArea. It draws the whole screen in
	 * onDraw and turns raw touch events into editor actions.
	 */
	public class Panel extends View {
			/**
			 * Decoded once when the Panel is constructed; onDraw tiles the left and right bitmaps
			 * down both screen edges.
			 */
			Bitmap m_panel_left = BitmapFactory.decodeResource(getResources(), R.drawable.main_panel_left);
	
			Bitmap m_panel_right = BitmapFactory.decodeResource(getResources(), R.drawable.main_panel_right);
			
			Button m_button_exit = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_exit),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_exit_pressed), 
					2, 4);
			
			Bitmap m_panel_glass =
					BitmapFactory.decodeResource(getResources(), R.drawable.glass);
			
			Bitmap m_mainIcon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_logo);
			
			/**
			 * Left tool column: play, stop, zoom in, zoom out, snap level and record are stacked
			 * by their constructor coordinates and tested in MouseDown and MouseUp only when the
			 * touch lies left of Area_X - 50.
			 */
			Button m_button_musicroom_play = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_play),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_play_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_play_dissable), 
					2, 4);
			
			Button m_button_musicroom_stop = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_stop),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_stop_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_stop_dissable), 
					2, 49);
			
			Button m_button_musicroom_zoomIn = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_zoomin),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_zoomin_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_zoomin_dissable), 
					2, 99);
			
			Button m_button_musicroom_zoomOut = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_zoomout),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_zoomout_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_zoomout_dissable), 
					2, 144);
			
			Button m_button_musicroom_snapLevel = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_small),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_small_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_small_dissable_black), 
					2, 194);
			
			Button m_button_musicroom_record = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_record),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_record_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_record_dissable), 
					2, 239);
			
			/**
			 * Back uses the same bitmap for both states and the same constructor coordinates as
			 * record. onDraw draws and enables only back in the piano roll and only record
			 * elsewhere, so the two never show together.
			 */
			Button m_button_musicroom_back = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_back),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_back),
					2, 239);
			
			
			/**
			 * Pen, pointer and panning form one tool choice: MouseDown sets exactly one of them
			 * Pressed, and these Pressed flags are never cleared by MouseUp, so the chosen tool
			 * persists between touches.
			 */
			public Button m_button_musicroom_pen = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_pen),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_pen_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_pen_dissable), 
					2, 4);
			
			/**
			 * Set when play is tapped while pen or pointer is the tool; EnableAllButtons reads it
			 * to restore that tool and then clears it.
			 */
			private boolean remember_pen_pressed_whenPlaying = false;
			
			public Button m_button_musicroom_pointer = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_pointer),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_pointer_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_pointer_dissable), 
					2, 49);
			
			private boolean remember_pointer_pressed_whenPlaying = false;
			
			public Button m_button_musicroom_panning = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_panning),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_panning_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_move_dissable), 
					2, 94);
			
			/**
			 * Copy and recycle sit in the right tool column; onDraw moves their X to ScreenWidth -
			 * 40 each frame and MouseUp tests them only when the touch lies right of Area_X2.
			 */
			Button m_button_musicroom_copy = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_copy),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_copy_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_copy_dissable), 
					2, 139);
			
			Button m_button_musicroom_recycle = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_recycle_bin),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_recycle_bin_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_recycle_bin_dissable), 
					2, 184);
			
			/**
			 * Selector buttons start at -1 and are repositioned under the current selection on
			 * every frame in onDraw, so their constructor coordinates never matter on screen.
			 */
			Button m_button_musicroom_selector_move = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_move),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_move_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_move_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_resizeleft = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_resize_left),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_resize_left_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_resize_left_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_resizeright = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_resize_right),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_resize_right_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_resize_right_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_pianoroll = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_musicroom),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_musicroom_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_musicroom_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_makeUniq = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_unique),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_unique_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_unique_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_noteSettings = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_notesettings),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_notesettings_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_notesettings_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_new = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_new),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_new_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_new_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_convertToAudio = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_converttoaudio),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_converttoaudio_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_converttoaudio_dissable), 
					2, -1);
			
			Button m_button_musicroom_selector_swichToAudio = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_switchtoaudio),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_switchtoaudio_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_switchtoaudio_dissable), 
					2, -1);
			
			
			Button m_button_musicroom_selector_swichToNotes = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_switchtonotes),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_switchtonotes_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_switchtonotes_dissable), 
					2, -1);
			
			/**
			 * Uses the same bitmaps as the note settings button and shares its position; onDraw
			 * draws note settings only in the piano roll and audio settings only in the track
			 * roll.
			 */
			Button m_button_musicroom_selector_audioSettings = new Button(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_notesettings),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_notesettings_pressed),
					BitmapFactory.decodeResource(getResources(), R.drawable.button_notesettings_dissable), 
					2, -1);
			
			
			/**
			 * Horizontal tempo control. The constructor sets its orientation, track rendering and
			 * 50-pixel length, and UpdateTempoController then derives its position from
			 * SoundTracker.Tempo.
			 */
			Slider m_slider_tempo = new Slider(
					BitmapFactory.decodeResource(getResources(), R.drawable.button_mix2_small),
					null,
					92, 
					2);
			
			Bitmap m_bar_top = BitmapFactory.decodeResource(getResources(), R.drawable.main_panel_top);
			
		// midiArea.m_room: 1 = piano roll, 2 = track roll, 3 = mixer
		int m_currentRoom = 0;
		/**
		 * Not read anywhere in this class.
		 */
		public int m_currentForm = -1;
		
		private Paint m_paint1 = new Paint();
		
		/**
		 * Created by a field initializer, so it already exists when the constructor body and the
		 * touch listener run.
		 */
		public  MidiArea midiArea = new MidiArea(this);
		
		/**
		 * Id of the note the pen created on the current touch. MouseMove passes it to
		 * ChangeNoteLength, and MouseUp resets it to -1; the reference id is stored but not read
		 * after that.
		 */
		private int m_currentCreatedNoteID = -1;
		private int m_currentCreatedReferenceID = -1;
		/**
		 * Length used for the next note or reference the pen creates. It is updated by pen drags,
		 * selector resizes and tap selections, so new items copy the last length handled.
		 */
		private int m_lastLength = 32;
		
		private int m_start_mouse_x = -1;
		private int m_start_mouse_y = -1;
		
		/**
		 * Track roll view offset, kept as float and pushed into midiArea.TrackPositionX/Y as ints
		 * in onDraw. The instance initializer sets the same start values that ResetPositions
		 * restores.
		 */
		float image_x, image_y;
		{
		 image_x = 110;
		 image_y = 1082;
		}

		/**
		 * Offsets between the finger and the view origin taken on touch down; MouseMove subtracts
		 * them from the finger so panning keeps the content under the finger.
		 */
		int mouse_x = 0, mouse_y = 0, mouse_offset_x = 0, mouse_offset_y = 0;
		/**
		 * Piano roll view offset, an int pair kept separately from the track roll offset so each
		 * room remembers its own scroll position.
		 */
		int image_x2 = 110, image_y2 = 397;
		int mouse_offset_x2 = 0, mouse_offset_y2 = 0;
		/**
		 * Written from the canvas size at the start of every onDraw and zero before the first
		 * draw; the zoom helpers divide them by the zoom level.
		 */
		public int ScreenWidth = 0;
		public int ScreenHeight = 0;
		
		/**
		 * Down and up points of the last gesture; MouseUp uses both to decide whether the gesture
		 * touched a tool column or the area above Area_Y.
		 */
		float m_downX = 0;
		float m_downY = 0;
		float m_upX = 0;
		float m_upY = 0;
		
		
		/**
		 * Restores both rooms' offsets to their start values, which equal the field initializers.
		 */
		public void ResetPositions(){
			
			image_x2 = 110;
			image_y2 = 397;
			
			image_x = 110;
			image_y = 1082;
		}
		
		/**
		 * Clamps both view offsets: X may not exceed 110, so content cannot be dragged right past
		 * the left column, and Y stays between -128 and the content height minus the view height
		 * plus 40.
		 */
		public void UpdateViewPosition(){
			if(image_x2 > 110){
				 image_x2 = 110;
			}
			if(image_y2 < -128){
				image_y2 = -128;
			}
			// Piano roll content height is 1530 / zoom plus 20 per zoom step above 1. For example,
			// at zoom 2 with a 480-pixel view the limit is 765 + 20 - 480 + 40 = 345.
			if(image_y2 > ((1530 / midiArea.Zoom_PianoRoll) + ((midiArea.Zoom_PianoRoll - 1) * 20)) - getHeight() + 40){
				image_y2 = ((1530 / midiArea.Zoom_PianoRoll) + ((midiArea.Zoom_PianoRoll - 1) * 20)) - getHeight() + 40;
			}
			
			if(image_x > 110){
				image_x = 110;
			}
			if(image_y < -128){
				image_y = -128;
			}
			
			// Track roll content height is 90 / zoom pixels per track plus 20 per zoom step above
			// 1. For example, 16 tracks at zoom 1 in a 480-pixel view give 1440 - 480 + 40 = 1000.
			if(image_y > (((midiArea.m_track.length * (90 / midiArea.Zoom_TrackRoll)) + ((midiArea.Zoom_TrackRoll - 1) * 20)) - getHeight() + 40)){
				image_y = ((midiArea.m_track.length * (90 / midiArea.Zoom_TrackRoll)) + ((midiArea.Zoom_TrackRoll - 1) * 20)) - getHeight() + 40;
			}
			
		}
		
		/**
		 * Rescales the current room's offset for a doubled zoom, keeping roughly the same content
		 * centered. Room 1 uses the int piano roll offsets and room 2 the float track roll
		 * offsets.
		 */
		public void PrepeareZoomIn(){
			
			if(midiArea.m_room == 1){
				if(midiArea.Zoom_PianoRoll != 2){
					// Outside zoom 2 the offset doubles and shifts by half of the scaled screen
					// width; at zoom 2 the whole scaled width is used. For example, x = 110, width
					// 800 and zoom 4 give 220 - 100 = 120, while zoom 2 gives 220 - 400 = -180.
					image_x2 = (image_x2 * 2) - (ScreenWidth / midiArea.Zoom_PianoRoll) / 2;
					image_y2 = (image_y2 * 2) + (ScreenHeight / midiArea.Zoom_PianoRoll) / 2;
				}
				else{
					image_x2 = (image_x2 * 2) - (ScreenWidth / midiArea.Zoom_PianoRoll) / 1;
					image_y2 = (image_y2 * 2) + (ScreenHeight / midiArea.Zoom_PianoRoll) / 1;
				}
			}
			else if(midiArea.m_room == 2){
				if(midiArea.Zoom_TrackRoll != 2){
					image_x = (image_x * 2) - (ScreenWidth / midiArea.Zoom_TrackRoll) / 2;
					image_y = (image_y * 2) + (ScreenHeight / midiArea.Zoom_TrackRoll) / 2;
				}
				else{
					image_x = (image_x * 2) - (ScreenWidth / midiArea.Zoom_TrackRoll) / 1;
					image_y = (image_y * 2) + (ScreenHeight / midiArea.Zoom_TrackRoll) / 1;
				}
			}
		}
		
		/**
		 * Inverse of PrepeareZoomIn: halves the offset and shifts it back by the scaled screen
		 * size, with the full amount at zoom 4.
		 */
		public void PrepeareZoomOut(){
			if(midiArea.m_room == 1){
				if(midiArea.Zoom_PianoRoll != 4){
					// image_x2 is an int, so the halving truncates toward zero. For example, x =
					// -301, width 800 and zoom 1 give -150 + 400 = 250.
					image_x2 = (image_x2 / 2) + (ScreenWidth / midiArea.Zoom_PianoRoll) / 2;
					image_y2 = (image_y2 / 2) - (ScreenHeight / midiArea.Zoom_PianoRoll) / 2;
				}
				else{
					image_x2 = (image_x2 / 2) + (ScreenWidth / midiArea.Zoom_PianoRoll) / 1;
					image_y2 = (image_y2 / 2) - (ScreenHeight / midiArea.Zoom_PianoRoll) / 1;
				}
			}
			else if(midiArea.m_room == 2){
				if(midiArea.Zoom_TrackRoll != 4){
					image_x = (image_x / 2) + (ScreenWidth / midiArea.Zoom_TrackRoll) / 2;
					image_y = (image_y / 2) - (ScreenHeight / midiArea.Zoom_TrackRoll) / 2;
				}
				else{
					image_x = (image_x / 2) + (ScreenWidth / midiArea.Zoom_TrackRoll) / 1;
					image_y = (image_y / 2) - (ScreenHeight / midiArea.Zoom_TrackRoll) / 1;
				}
			}
		}
		
		
		/**
		 * Installs the touch dispatcher, sets up the tempo slider and starts in the track roll.
		 */
		public Panel(Context context) {
			super(context);
			
			// Only the plain down, move and up actions reach the handlers; any other action, such
			// as cancel, only triggers a redraw.
			setOnTouchListener(new OnTouchListener(){

				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN)
					{
						MouseDown(0, event);
					}
					else if(event.getAction() == MotionEvent.ACTION_MOVE)
					{
						MouseMove(0, event);
					}
					else if(event.getAction() == MotionEvent.ACTION_UP)
					{
						MouseUp(0, event);
					}
					invalidate();
					

					// Returning true consumes each event, which keeps the following move and up
					// events of the gesture coming to this listener.
					return true;
				}
			});
			
				m_paint1.setColor(Color.BLUE);
				
				// The slider must be horizontal with a 50-pixel length before
				// UpdateTempoController runs, because that method computes a position inside those
				// 50 pixels.
				m_slider_tempo.SliderHorizont = true;
				m_slider_tempo.RenderTrack = true;
				
				m_slider_tempo.LengthHorizont = 50;
				m_slider_tempo.PositionHorizont = 23;
				
				UpdateTempoController();
				
				// m_currentRoom 1 turns on drawing of the editor and the toolbars, and m_room 2
				// opens the track roll first.
				m_currentRoom = 1;

				midiArea.m_room = 2;

		}
		
		/**
		 * Currently identical to DissableAllButtons.
		 */
		public void DissableSomeButtons(){
			
			DissableAllButtons();
		}
		
		/**
		 * Disables the editing buttons and the track buttons in midiArea. Stop, zoom, snap level,
		 * record and back are not in this list, so stop stays usable while the others are locked.
		 */
		public void DissableAllButtons(){
			m_button_musicroom_play.Dissable(true);
			m_button_musicroom_pen.Dissable(true, true);
			m_button_musicroom_pointer.Dissable(true, true);
			m_button_musicroom_panning.Dissable(true, true);
			
			m_button_musicroom_copy.Dissable(true, true);
			m_button_musicroom_recycle.Dissable(true, true);
			
			m_button_musicroom_selector_audioSettings.Dissable(true, true);
			m_button_musicroom_selector_convertToAudio.Dissable(true, true);
			m_button_musicroom_selector_makeUniq.Dissable(true, true);
			m_button_musicroom_selector_move.Dissable(true, true);
			m_button_musicroom_selector_new.Dissable(true, true);
			m_button_musicroom_selector_noteSettings.Dissable(true, true);
			m_button_musicroom_selector_pianoroll.Dissable(true, true);
			m_button_musicroom_selector_resizeleft.Dissable(true, true);
			m_button_musicroom_selector_resizeright.Dissable(true, true);
			m_button_musicroom_selector_swichToAudio.Dissable(true, true);
			m_button_musicroom_selector_swichToNotes.Dissable(true, true);
			
			midiArea.DissableAllTrackButtons();
		}
		
		/**
		 * Re-enables everything DissableAllButtons locked, plus stop, then restores one drawing
		 * tool.
		 */
		public void EnableAllButtons(){
			m_button_musicroom_play.Dissable(false);
			m_button_musicroom_stop.Dissable(false);
			m_button_musicroom_pen.Dissable(false);
			m_button_musicroom_pointer.Dissable(false);
			m_button_musicroom_panning.Dissable(false);
			
			m_button_musicroom_copy.Dissable(false);
			m_button_musicroom_recycle.Dissable(false);
			
			m_button_musicroom_selector_audioSettings.Dissable(false);
			m_button_musicroom_selector_convertToAudio.Dissable(false);
			m_button_musicroom_selector_makeUniq.Dissable(false);
			m_button_musicroom_selector_move.Dissable(false);
			m_button_musicroom_selector_new.Dissable(false);
			m_button_musicroom_selector_noteSettings.Dissable(false);
			m_button_musicroom_selector_pianoroll.Dissable(false);
			m_button_musicroom_selector_resizeleft.Dissable(false);
			m_button_musicroom_selector_resizeright.Dissable(false);
			m_button_musicroom_selector_swichToAudio.Dissable(false);
			m_button_musicroom_selector_swichToNotes.Dissable(false);
			
			// Restores the tool that was active when play was tapped; when neither was remembered,
			// panning becomes the tool.
			if(remember_pen_pressed_whenPlaying){
				m_button_musicroom_pen.Pressed = true;
				remember_pen_pressed_whenPlaying = false;
			}
			else if(remember_pointer_pressed_whenPlaying){
				m_button_musicroom_pointer.Pressed = true;
				remember_pointer_pressed_whenPlaying = false;
			}
			else{
				m_button_musicroom_panning.Pressed = true;
			}
			
			midiArea.EnableAllTrackButtons();
			
			// postInvalidate, unlike invalidate, may be called from threads other than the UI
			// thread.
			postInvalidate();
		}
			
			public void Render()
			{
				// invalidate must be called on the UI thread; RenderFromAntoherThread is the
				// variant for other threads.
				invalidate();
			}
			
			public void RenderFromAntoherThread()
			{
				postInvalidate();
			}
		
		/**
		 * Maps SoundTracker.Tempo to the slider position; MouseMove performs the reverse mapping
		 * when the slider is dragged.
		 */
		public void UpdateTempoController(){
			float value = SoundTracker.Tempo / 10;
			
			value = (value * 0.8f) - 0.5f;
			
			// For example, Tempo 10 gives value 1 * 0.8 - 0.5 = 0.3, so the slider position is
			// 50 - 15 - 4 = 31.
			m_slider_tempo.PositionHorizont = (int)(50.0f - 50.0f * value) - 4;
		}
		
		boolean m_notesMovable = false;
		
		/**
		 * Set during MouseDown or MouseUp when a tool or selector button handled the touch. While
		 * set it keeps midiArea.MouseInput_down and the selection ending in MouseUp from also
		 * acting on the same gesture. It is cleared only at the end of a main-area MouseUp.
		 */
		boolean selectorButtonsIsTrigged = false;
		
		/**
		 * Down, move and up all hold the Panel lock. The touch listener is the only caller, and it
		 * always passes pointer index 0, so only the first finger is tracked.
		 */
		private synchronized void MouseDown(int id, MotionEvent event) {
			// Coordinates are rounded to whole pixels, since buttons, offsets and area bounds are
			// compared as ints.
			int x = Math.round(event.getX(id));
			int y = Math.round(event.getY(id));
			
			m_start_mouse_x = x;
			m_start_mouse_y = y;
			
			// Kept for MouseUp, which compares the down point with the up point against the
			// editing-area bounds.
			m_downX = x;
			m_downY = y;
			
			// Overlay chain: the first enabled overlay in this order receives the touch
			// exclusively, and the editor below sees nothing. MouseMove and MouseUp use the same
			// order, so a whole gesture goes to the same overlay unless one opens or closes
			// mid-gesture.
			if(midiArea.m_noticeQuestion.Enable){
				midiArea.m_noticeQuestion.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_virtualKeyboard.Enable){
				midiArea.m_virtualKeyboard.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmTrackSettings.Enable){
				midiArea.m_frmTrackSettings.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmExportSong.Enable){
				midiArea.m_frmExportSong.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmOpenSong.Enable){
				midiArea.m_frmOpenSong.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmNoteSettings.Enable){
				midiArea.m_frmNoteSettings.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmChooseEffect.Enable){
				midiArea.m_frmChooseEffect.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmChangeEffect.Enable){
				midiArea.m_frmChangeEffect.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmEffectPanel.Enable){
				midiArea.m_frmEffectPanel.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmAudioSettings.Enable){
				midiArea.m_frmAudioSettings.MouseInput_down(x, y);
			}
			else{
			if(midiArea.m_frmRecording.Enable){
				midiArea.m_frmRecording.MouseInput_down(x, y);
			}
			else{
					
					// The tempo slider is locked while playing or generating
					if(midiArea.m_isPlaying || midiArea.m_soundTracker.isGenerating){
					}
					else{
						// While playing or generating the slider never gets the down event, so it
						// cannot become Pressed and MouseMove cannot change the tempo.
						m_slider_tempo.Mouse_down(x, y);
					}

					// Toolbar and editing-area handling happens only in the main editor state,
					// m_currentRoom 1.
					if(m_currentRoom != 0){
						
						if(m_currentRoom == 1){

							// Touching any of the three tool buttons makes it the only Pressed
							// tool; the checks run in sequence, so where hit areas overlap the
							// last match wins.
							if(m_button_musicroom_pen.IsMouseOver(x, y)){
								m_button_musicroom_pen.Pressed = true;
								m_button_musicroom_pointer.Pressed = false;
								m_button_musicroom_panning.Pressed = false;
							}
							if(m_button_musicroom_pointer.IsMouseOver(x, y)){
								m_button_musicroom_pen.Pressed = false;
								m_button_musicroom_pointer.Pressed = true;
								m_button_musicroom_panning.Pressed = false;
							}
							if(m_button_musicroom_panning.IsMouseOver(x, y)){
								m_button_musicroom_pen.Pressed = false;
								m_button_musicroom_pointer.Pressed = false;
								m_button_musicroom_panning.Pressed = true;
							}
							
							// Switching to pen clears the current note or reference selection of
							// the active room and marks the touch as handled by a button.
							if(m_button_musicroom_pen.IsPressed(x, y)){
								m_button_musicroom_pointer.Pressed = false;
								if(midiArea.m_room == 1){
									midiArea.UnselectAllNote();
									midiArea.UpdateSelection();
								}
								else if(midiArea.m_room == 2){
									midiArea.UnselectAllReferences();
									midiArea.UpdateSelection_forTracks();
								}
								
								selectorButtonsIsTrigged = true;
							}
							else if(m_button_musicroom_pointer.IsPressed(x, y)){
								m_button_musicroom_pen.Pressed = false;
								
								selectorButtonsIsTrigged = true;
							}
							
							// The touch listener always passes 0, so the offsets for panning are
							// recorded on every down in rooms 1 and 2. For example, with image_x2
							// = 110 and a touch at x = 300 the offset is 190, so dragging to x =
							// 250 later sets image_x2 to 60.
							if(id == 0){
								if(midiArea.m_room == 1){
									mouse_offset_x2 = x - image_x2;
									mouse_offset_y2 = y - image_y2;
								}
								else if(midiArea.m_room == 2){
									mouse_offset_x = (int)(x - image_x);
									mouse_offset_y = (int)(y - image_y);
								}
							}
							
							// Select only the first button under the touch point
							if(m_button_musicroom_play.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_stop.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_back.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_record.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_snapLevel.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_zoomIn.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_zoomOut.SelectIfMouseOver(x, y)){
							}
							else if(m_button_musicroom_copy.SelectIfMouseOver(x, y)){
							}
							else{
								// The else-if chain selects at most one left or right toolbar
								// button per touch; recycle is tried only when none of the others
								// are under the finger.
								m_button_musicroom_recycle.SelectIfMouseOver(x, y);
							}
							
							// Becomes false when a selector button is hit, which stops the pointer
							// tool from starting a new selection rectangle on the same touch.
							boolean ready = true;
							
							if(midiArea.SelectorRenderable){
								if(m_button_musicroom_pointer.Pressed){
									// Selector buttons are tested only with the pointer tool, a
									// visible selector and a touch inside the editing area.
									if(x > midiArea.Area_X && x < midiArea.Area_X2){
										if(m_button_musicroom_selector_resizeleft.SelectIfMouseOver(x, y)){
											ready = false;
											selectorButtonsIsTrigged = true;		
										}
										else if(m_button_musicroom_selector_move.SelectIfMouseOver(x, y)){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_resizeright.SelectIfMouseOver(x, y)){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_makeUniq.SelectIfMouseOver(x, y)){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_noteSettings.SelectIfMouseOver(x, y) && midiArea.m_room == 1){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_pianoroll.SelectIfMouseOver(x, y) && midiArea.m_room == 2){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_new.SelectIfMouseOver(x, y) && midiArea.m_room == 2){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_convertToAudio.SelectIfMouseOver(x, y) && midiArea.m_room == 2){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_swichToAudio.SelectIfMouseOver(x, y) && midiArea.m_room == 2){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_swichToNotes.SelectIfMouseOver(x, y) && midiArea.m_room == 2){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
										else if(m_button_musicroom_selector_audioSettings.SelectIfMouseOver(x, y) && midiArea.m_room == 2){
											ready = false;
											selectorButtonsIsTrigged = true;
										}
									}
								}
							}
								
							// The editing area begins 50 pixels left of Area_X and ends at
							// Area_X2, where the right tool column starts.
							if(x > midiArea.Area_X - 50 && x < midiArea.Area_X2){

								if(m_button_musicroom_pen.Pressed){
									if(midiArea.m_room == 1){
										// AddNote returns the new note's id or a negative value;
										// only a real id is stored, so MouseMove can stretch that
										// note while the finger drags.
										int n = midiArea.AddNote(x, y, m_lastLength);
										if(n > -1){
											m_currentCreatedNoteID = n;
											midiArea.LastSelectedNote = m_currentCreatedNoteID;
										}
									}
									else if(midiArea.m_room == 2){
										
										// The reference goes on the track under the finger and is
										// created from the last selected reference, with the
										// remembered length.
										int n = midiArea.AddReference(x, y, m_lastLength, midiArea.GetTrackFromMousePosition(y), midiArea.LastSelectedReference);
										
										if(n > -1){
											m_currentCreatedReferenceID = n;
											midiArea.LastSelectedReference = m_currentCreatedReferenceID;
										}
									}
								}
								else if(m_button_musicroom_pointer.Pressed){
									if(midiArea.m_room == 1){
										if(ready){
											// With no selector button hit, the pointer tool starts
											// a selection rectangle at the touch point.
											midiArea.DrawSelectorBegin(x, y);
										}
									}
									else if(midiArea.m_room == 2){
										if(ready){
											midiArea.DrawSelectorBegin_forTracks(x, y);
										}
									}
								}
								
								// A move or resize press made on this same down starts its drag
								// here; in the piano roll, moving also sounds the selected notes
								// first.
								if(m_button_musicroom_selector_move.Pressed){
									if(midiArea.m_room == 1){
										midiArea.PlaySelectedNoteSound();
										midiArea.StartMoveSelection(x, y);
										selectorButtonsIsTrigged = true;
									}
									else if(midiArea.m_room == 2){
										midiArea.StartMoveSelection_forTracks(x, y);
										selectorButtonsIsTrigged = true;
									}
								}
								else if(m_button_musicroom_selector_resizeleft.Pressed){
									if(midiArea.m_room == 1){
										
										midiArea.DrawSelectorLeftPre(x);
										
										selectorButtonsIsTrigged = true;
									}
									else if(midiArea.m_room == 2){
										selectorButtonsIsTrigged = true;
									}
								}
								else if(m_button_musicroom_selector_resizeright.Pressed){
									if(midiArea.m_room == 1){
										midiArea.DrawSelectorRightPre(x);
										selectorButtonsIsTrigged = true;
									}
									else if(midiArea.m_room == 2){
										selectorButtonsIsTrigged = true;
									}
								}
							}
						}
					}
					
					// Only touches not taken by a tool or selector button reach the MidiArea
					// itself.
					if(!selectorButtonsIsTrigged){
						midiArea.MouseInput_down(x, y);
					}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
		}

		 private synchronized void MouseMove(int id, MotionEvent event) {
			 
			// Same overlay order as MouseDown, so the overlay that received the down also receives
			// the moves.
			int x = Math.round(event.getX(id));
			int y = Math.round(event.getY(id));
		 
			if(midiArea.m_noticeQuestion.Enable){
				midiArea.m_noticeQuestion.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_virtualKeyboard.Enable){
				midiArea.m_virtualKeyboard.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmTrackSettings.Enable){
				midiArea.m_frmTrackSettings.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmExportSong.Enable){
				midiArea.m_frmExportSong.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmOpenSong.Enable){
				midiArea.m_frmOpenSong.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmNoteSettings.Enable){
				midiArea.m_frmNoteSettings.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmChooseEffect.Enable){
				midiArea.m_frmChooseEffect.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmChangeEffect.Enable){
				midiArea.m_frmChangeEffect.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmEffectPanel.Enable){
				midiArea.m_frmEffectPanel.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmAudioSettings.Enable){
				midiArea.m_frmAudioSettings.MouseInput_move(x, y);
			}
			else{
			if(midiArea.m_frmRecording.Enable){
				midiArea.m_frmRecording.MouseInput_move(x, y);
			}
			else{
		
			if(midiArea.m_isPlaying || midiArea.m_soundTracker.isGenerating){
			}
			else{
				
				m_slider_tempo.Mouse_move(x, y);
				// Set on every move while the slider is active, before its Pressed state is read.
				m_slider_tempo.SliderOffsetX = 4;
				
				if(m_slider_tempo.Pressed){
					// Converts the slider value back to a tempo, then marks all 16 tracks changed
					// so that the next generation uses the new tempo.
					SoundTracker.Tempo = Math.round((m_slider_tempo.GetValueH(120f, false)+50) / 10);	
					if(midiArea.m_room == 2){
						midiArea.UpdateSelection_forTracks();
					}
					
					for(int z = 0;z<16;z++){
						Track.TrackChanged(z);
					}
				}
			}

			// While any toolbar button or the tempo slider is held, the drag does not reach the
			// editing area, so pressing a button never also pans or edits.
			if(!m_button_musicroom_play.Pressed    &&
					!m_button_musicroom_back.Pressed    &&
					!m_button_musicroom_record.Pressed    &&
					!m_button_musicroom_snapLevel.Pressed    &&
					!m_button_musicroom_stop.Pressed    &&
					!m_button_musicroom_zoomIn.Pressed    &&
					!m_button_musicroom_zoomOut.Pressed    &&
					!m_button_musicroom_recycle.Pressed    &&
					!m_button_musicroom_copy.Pressed    &&
					!m_slider_tempo.Pressed    &&
					!m_button_exit.Pressed){

			// The MidiArea gets the move before panning or selector handling, so its own drag
			// state, such as Starter_moving or Ender_moving, is current for the checks below.
			midiArea.MouseInput_move(x, y);

			if(m_currentRoom != 0){
				if(m_currentRoom == 1){
					m_notesMovable = false;
					
					// Panning the view
					if(!m_button_musicroom_pen.Pressed && !m_button_musicroom_pointer.Pressed && !midiArea.Starter_moving && !midiArea.Ender_moving){

						if(midiArea.m_room == 1){
							image_x2 = (x - mouse_offset_x2);
							image_y2 = (y - mouse_offset_y2);
							UpdateViewPosition();
						}
						else if(midiArea.m_room == 2){
							image_x = (x - mouse_offset_x);
							image_y = (y - mouse_offset_y);
							UpdateViewPosition();
						}
					}
					
					// Pen length changes and selector drags apply only inside the editing area,
					// whose bounds match those used in MouseDown.
					if(x < midiArea.Area_X2 && x > midiArea.Area_X - 50)
					{
						if(m_button_musicroom_pen.Pressed){
							
						if(midiArea.m_room == 1){
							// Returns -1 when no length change applies; otherwise the new length
							// becomes the default for the next note.
							int returnLength = midiArea.ChangeNoteLength(m_currentCreatedNoteID, x, y);
							
							if(returnLength != -1){
								m_lastLength = returnLength;
							}
							
						}
						}
						else if(m_button_musicroom_pointer.Pressed){
							if(m_button_musicroom_pointer.Pressed)
							{
								// The rectangle grows only while SelectorEnable is set by an
								// earlier DrawSelectorBegin call.
								if(midiArea.SelectorEnable){
								
								if(midiArea.m_room == 1){
									midiArea.DrawSelector(x, y);
								}
								else if(midiArea.m_room == 2){
									midiArea.DrawSelector_forTracks(x, y);
								}
								}
								
							}
						}
						
						// Move and resize drags act only while the selector is visible and the
						// pointer is the tool, the same state in which MouseDown allows those
						// buttons.
						if(midiArea.SelectorRenderable && m_button_musicroom_pointer.Pressed){
							if(m_button_musicroom_selector_move.Pressed){
								
								if(midiArea.m_room == 1)
								{
									midiArea.MoveSelection(x, y);
								}
								else if(midiArea.m_room == 2)
								{
									midiArea.MoveSelection_forTracks(x, y);
								}
								
							}
							else if(m_button_musicroom_selector_resizeleft.Pressed){
								if(midiArea.m_room == 1){
									
									// When the resize leaves exactly one selected note, its length
									// and id become the remembered length and the last selected
									// note.
									Note oneSelectedNote = midiArea.DrawSelectorLeft(x);
									
									if(oneSelectedNote != null){
										m_lastLength = oneSelectedNote.Length;
										midiArea.LastSelectedNote = oneSelectedNote.ID;
										}
								}
							}
							else if(m_button_musicroom_selector_resizeright.Pressed){
								if(midiArea.m_room == 1){
									
									Note oneSelectedNote = midiArea.DrawSelectorRight(x);
									if(oneSelectedNote != null){
										m_lastLength = oneSelectedNote.Length;
										midiArea.LastSelectedNote = oneSelectedNote.ID;
									}
								}
							}
						}
					}
				}}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
		}

		 private synchronized void MouseUp(int id, MotionEvent event) {
			 
			 // Same overlay order as MouseDown and MouseMove; the up ends the gesture for
			 // whichever overlay is enabled now.
			 int x = Math.round(event.getX(id));
			 int y = Math.round(event.getY(id));
			 
				m_upX = x;
				m_upY = y;
			 
			if(midiArea.m_noticeQuestion.Enable){
				midiArea.m_noticeQuestion.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_virtualKeyboard.Enable){
				midiArea.m_virtualKeyboard.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmTrackSettings.Enable){
				midiArea.m_frmTrackSettings.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmExportSong.Enable){
				midiArea.m_frmExportSong.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmOpenSong.Enable){
				midiArea.m_frmOpenSong.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmNoteSettings.Enable){
				midiArea.m_frmNoteSettings.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmChooseEffect.Enable){
				midiArea.m_frmChooseEffect.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmChangeEffect.Enable){
				midiArea.m_frmChangeEffect.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmEffectPanel.Enable){
				midiArea.m_frmEffectPanel.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmAudioSettings.Enable){
				midiArea.m_frmAudioSettings.MouseInput_up(x, y);
			}
			else{
			if(midiArea.m_frmRecording.Enable){
				midiArea.m_frmRecording.MouseInput_up(x, y);
			}
			else{
		
		// Both the MidiArea and the slider get every main-area up, even before the room check, so
		// their held states are always released.
		midiArea.MouseInput_up(x, y);
		m_slider_tempo.Mouse_up(x, y);
		
		if(m_currentRoom != 0){
			if(m_currentRoom == 1){
				
				// Right-hand tool bar
				if(x > midiArea.Area_X2){
						if(m_button_musicroom_recycle.IsPressed(x, y)){
							if(midiArea.m_room == 1){
								
								midiArea.RemoveSelectedNotes();
								midiArea.UpdateSelection();
							}
							else if(midiArea.m_room == 2){
								midiArea.RemoveSelectedReferences();
								midiArea.UpdateSelection_forTracks();
							}
							
							selectorButtonsIsTrigged = true;
						}
						
						if(m_button_musicroom_copy.IsPressed(x, y)){
							if(midiArea.m_room == 1){
								midiArea.CopySelection();
								midiArea.UpdateSelection();
							}
							else if(midiArea.m_room == 2){
								midiArea.CopySelection_forReferences();
								midiArea.UpdateSelection_forTracks();
								
							}
							
							selectorButtonsIsTrigged = true;
						}
					}
				// Left-hand tool bar
				else if(x < midiArea.Area_X - 50){
					
					// Left tool column: at most one action runs per up. Play remembers the current
					// pen or pointer tool so EnableAllButtons can restore it after playback.
					if(m_button_musicroom_play.IsPressed(x, y)){
						if(m_button_musicroom_pen.Pressed){
							remember_pen_pressed_whenPlaying = true;
						}
						
						if(m_button_musicroom_pointer.Pressed){
							remember_pointer_pressed_whenPlaying = true;
						}
						
						midiArea.StaticPlay();
						
						selectorButtonsIsTrigged = true;
						
					}
					else if(m_button_musicroom_stop.IsPressed(x, y)){
						midiArea.StaticStop();
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_record.IsPressed(x, y)){
						// Opens the recording overlay; later touches then go to it through the
						// overlay chain.
						midiArea.m_frmRecording.Show();
						
						selectorButtonsIsTrigged = true;
						
					}
					else if(m_button_musicroom_snapLevel.IsPressed(x, y)){
						midiArea.SnapLevelNext();
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_back.IsPressed(x, y)){
						selectorButtonsIsTrigged = true;
						BackToTrackRoll();
					}
					else if(m_button_musicroom_zoomIn.IsPressed(x, y)){
						// Zooming changes the content height, so the offsets are re-clamped
						// immediately.
						midiArea.TrackRoll_zoomin();
						
						UpdateViewPosition();
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_zoomOut.IsPressed(x, y)){
						midiArea.TrackRoll_zoomout();
						
						UpdateViewPosition();
						
						selectorButtonsIsTrigged = true;
					}
				
				}
				else if(m_button_musicroom_pointer.Pressed){
					// Note settings open only when at least one note is selected; the pattern of
					// the current reference holder is then marked changed.
					if(m_button_musicroom_selector_noteSettings.IsPressed(x, y) && midiArea.m_room == 1){
						if(Application.this.m_panel.midiArea.GetAllSelectedNotes().size() > 0){
							Application.this.m_panel.midiArea.m_frmNoteSettings.Show(Application.this.m_panel.midiArea.GetAllSelectedNotes());
							Track.TrackChanged(midiArea.m_referenceHolder.RefPattern);
						}
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_resizeleft.IsPressed(x, y) && midiArea.m_room == 1){
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_resizeleft.IsPressed(x, y) && midiArea.m_room == 2){
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_resizeright.IsPressed(x, y) && midiArea.m_room == 1){
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_resizeright.IsPressed(x, y) && midiArea.m_room == 2){
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_move.IsPressed(x, y) && midiArea.m_room == 1){
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_move.IsPressed(x, y) && midiArea.m_room == 2){
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_pianoroll.IsPressed(x, y) && midiArea.m_room == 2){
						// Piano roll, make unique, new pattern, convert to audio, switch to audio
						// or notes, and audio settings each act only when exactly one reference is
						// selected; otherwise the tap is still consumed.
						if(midiArea.GetAllSelectedReferences().size() == 1){
							Reference ref = midiArea.GetAllSelectedReferences().get(0);
							
								// Opening a reference in the piano roll loads its pattern into
								// room 1, clears the reference selection and hides the selector.
								Application.this.m_panel.midiArea.LoadPianoRollRoom(ref);
								
								Application.this.m_panel.m_currentRoom = 1;
								
								Application.this.m_panel.midiArea.UnselectAllReferences();
								
								Application.this.m_panel.midiArea.SelectorEnable = false;
								Application.this.m_panel.midiArea.SelectorRenderable = false;
								
								Application.this.m_panel.invalidate();
						}
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_makeUniq.IsPressed(x, y) && midiArea.m_room == 2){
						if(midiArea.GetAllSelectedReferences().size() == 1){

							Application.this.m_panel.midiArea.MakeReferenceUnique(midiArea.GetAllSelectedReferences().get(0));
							
									Application.this.m_panel.midiArea.UnselectAllReferences();
						}
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_new.IsPressed(x, y) && midiArea.m_room == 2){
						if(midiArea.GetAllSelectedReferences().size() == 1){

							midiArea.ReNewPattern(midiArea.GetAllSelectedReferences().get(0));
						}
						
								selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_convertToAudio.IsPressed(x, y) && midiArea.m_room == 2){
						if(midiArea.GetAllSelectedReferences().size() == 1){

							midiArea.ConvertToAudio(midiArea.GetAllSelectedReferences().get(0));
						}
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_swichToAudio.IsPressed(x, y) && midiArea.m_room == 2){
						if(midiArea.GetAllSelectedReferences().size() == 1){

							midiArea.SwitchToAudio(midiArea.GetAllSelectedReferences().get(0));
						}
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_swichToNotes.IsPressed(x, y) && midiArea.m_room == 2){
						if(midiArea.GetAllSelectedReferences().size() == 1){

							midiArea.SwitchToNotes(midiArea.GetAllSelectedReferences().get(0));
						}
						
						selectorButtonsIsTrigged = true;
					}
					else if(m_button_musicroom_selector_audioSettings.IsPressed(x, y) && midiArea.m_room == 2){
						if(midiArea.GetAllSelectedReferences().size() == 1){
							
							midiArea.m_frmAudioSettings.Show(midiArea.GetAllSelectedReferences().get(0));
						}
						
						selectorButtonsIsTrigged = true;
					}
				}
				
				// After a move the notes and references are sorted again, because moving can
				// change their order.
				if(m_button_musicroom_selector_move.Pressed){
					midiArea.SortNotes();
					midiArea.SortReferences();
				}
				
				// Every toolbar and selector button is released on each up, while pen, pointer and
				// panning keep their state so the chosen tool persists.
				m_button_musicroom_play.Pressed    = false;
				m_button_musicroom_stop.Pressed    = false;
				m_button_musicroom_back.Pressed    = false;
				m_button_musicroom_record.Pressed    = false;
				m_button_musicroom_snapLevel.Pressed    = false;
				m_button_musicroom_zoomIn.Pressed    = false;
				m_button_musicroom_zoomOut.Pressed    = false;
				m_button_musicroom_copy.Pressed = false;
				m_button_musicroom_recycle.Pressed = false;
				
				m_button_musicroom_selector_move.Pressed = false;
				m_button_musicroom_selector_resizeleft.Pressed = false;
				m_button_musicroom_selector_resizeright.Pressed = false;
				m_button_musicroom_selector_noteSettings.Pressed = false;
				m_button_musicroom_selector_pianoroll.Pressed = false;
				m_button_musicroom_selector_makeUniq.Pressed = false;
				m_button_musicroom_selector_new.Pressed = false;
				m_button_musicroom_selector_convertToAudio.Pressed = false;
				m_button_musicroom_selector_swichToAudio.Pressed = false;
				m_button_musicroom_selector_swichToNotes.Pressed = false;
				m_button_musicroom_selector_audioSettings.Pressed = false;
				
				// Ends the pen's length-drag target, so a later move without a new note does not
				// resize it.
				m_currentCreatedNoteID = -1;
				
				// A gesture that no button handled ends the selection or toggles the item under
				// the finger through UpdateEndSelections.
				if(!selectorButtonsIsTrigged){
					// A gesture that started or ended outside the editing area only ends selections in the track roll
					if(((m_downX < midiArea.Area_X - 50 || m_upX < midiArea.Area_X - 50) || (m_downX > midiArea.Area_X2 || m_upX > midiArea.Area_X2)|| (m_downY < midiArea.Area_Y || m_upY < midiArea.Area_Y))){
					if(midiArea.m_room == 2){ 
						UpdateEndSelections(x, y);
					  }
					}
					else{
						UpdateEndSelections(x, y);
					}
				}
				
				// Recomputes the selection state of the active room after all the above, then
				// clears the handled flag for the next gesture.
				if(midiArea.m_room == 1){
					midiArea.UpdateSelection();
				}
				else if(midiArea.m_room == 2){
					midiArea.UpdateSelection_forTracks();
				}
				
				selectorButtonsIsTrigged = false;
			}
		}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
			}
		}

			/**
			 * Ends a pointer gesture: a large enough rectangle finishes a box selection, while a
			 * small one counts as a tap that toggles the item under the finger.
			 */
			private void UpdateEndSelections(int x, int y){
				
				if(m_button_musicroom_pointer.Pressed){
					// Both sides must exceed 10 pixels. For example, SelectorX 100 and SelectorX2
					// 105 differ by 5, so the gesture is treated as a tap even if it spans more
					// vertically.
					if(midiArea.SelectorEnable && Math.abs(midiArea.SelectorX2 - midiArea.SelectorX) > 10 && Math.abs(midiArea.SelectorY2 - midiArea.SelectorY) > 10){

						if(midiArea.m_room == 1){
							midiArea.DrawSelectorEnd();
						}
						else if(midiArea.m_room == 2){
							midiArea.DrawSelectorEnd_forTracks();
						}
					}
					else if(m_button_musicroom_selector_move.Pressed
							|| m_button_musicroom_selector_resizeleft.Pressed
							|| m_button_musicroom_selector_resizeright.Pressed
							|| m_button_musicroom_selector_noteSettings.Pressed
							|| m_button_musicroom_selector_pianoroll.Pressed
							|| m_button_musicroom_selector_makeUniq.Pressed
							|| m_button_musicroom_selector_new.Pressed
							|| m_button_musicroom_selector_convertToAudio.Pressed
							|| m_button_musicroom_selector_swichToAudio.Pressed
							|| m_button_musicroom_selector_swichToNotes.Pressed
							|| m_button_musicroom_selector_audioSettings.Pressed){
						
					}
					else{
					
					// A tap toggles the selection of the item under it
					if(midiArea.m_room == 1){
						
						// Returns the index of the note under the point, or -1. Selecting a note
						// copies its length into the default; deselecting still records it as the
						// last selected note.
						int noteID = midiArea.IsNoteMouseOvered(x, y);
						
						if(noteID > -1){
							
							if(midiArea.GetNote(noteID)._selected){
								midiArea.GetNote(noteID)._selected = false;
								
								midiArea.LastSelectedNote = midiArea.GetNote(noteID).ID;
							}
							else{
								
								Note note = midiArea.GetNote(noteID);
								
								note._selected = true;
								
								m_lastLength = note.Length;
								midiArea.LastSelectedNote = note.ID;
							}
							
							midiArea.DrawSelectorEnd();
							
							midiArea.UpdateSelection();
						}
						else{
							// With nothing under the finger, the selector is still closed and the
							// selection recomputed, so the existing selection remains as it was.
							midiArea.DrawSelectorEnd();
							
							midiArea.UpdateSelection();
						}
						
					}
					else if(midiArea.m_room == 2){
						// Selecting a reference sets the default length to 64 and stores its index
						// as the last selected reference; deselecting leaves that index unchanged.
						int refID = midiArea.IsReferenceMouseOvered(x, y);
						
						if(refID > -1){

							if(midiArea.GetReference(refID).Selected){
								midiArea.GetReference(refID).Selected = false;
							}
							else{
								
								Reference ref = midiArea.GetReference(refID);
								
								ref.Selected = true;

								m_lastLength = 64;
								
								midiArea.LastSelectedReference = refID;
							}
							
							midiArea.DrawSelectorEnd_forTracks();
							
							midiArea.UpdateSelection_forTracks();
						}
						else{
							midiArea.DrawSelectorEnd_forTracks();
							
							midiArea.UpdateSelection_forTracks();
						}
					}
				}
				}
			}
		
			/**
			 * Draws the whole screen and also writes the layout values the touch handlers depend
			 * on, so no touch before the first draw sees real bounds.
			 */
			@Override
			public void onDraw(Canvas canvas) {
				
				ScreenWidth = canvas.getWidth();
				ScreenHeight = canvas.getHeight();
				
				// Leaves 42 pixels at the right for the tool column; MouseDown and MouseUp use
				// Area_X2 to tell the editing area from that column.
				midiArea.Area_X2 = ScreenWidth - 42;
				midiArea.Area_Y2 = ScreenHeight;
				
				if(m_currentRoom != 0 && m_currentRoom == 1){
					
							// The current room's offset is handed to midiArea before rendering, so
							// panning and zoom changes made by touch show on this frame.
							if(midiArea.m_room == 1){
								midiArea.PositionX = image_x2;
								midiArea.PositionY = image_y2;
							}
							else if(midiArea.m_room == 2){
								midiArea.TrackPositionX = (int)image_x;
								midiArea.TrackPositionY = (int)image_y;
							}

						midiArea.Render(canvas);
						
						if(midiArea.SelectorRenderable){
							
							float x = 0;
							float y = 0;
							
							// Place the selector buttons centered under the selection
							if(midiArea.m_room == 1){
								// Centers the selector buttons under the selection midpoint scaled
								// by zoom. For example, PositionX 110, SelectorX 200, SelectorX2
								// 400, zoom 2 and a 40-pixel button give 110 + 300 / 2 - 20 = 240.
								x = midiArea.PositionX + ((midiArea.SelectorX + ((midiArea.SelectorX2 - midiArea.SelectorX) / 2))/midiArea.Zoom_PianoRoll) - (m_button_musicroom_selector_move.Width / 2.0f);
							
								// The buttons sit 5 pixels below the bottom edge of the selection.
								y = midiArea.PositionY + midiArea.SelectorY2 + 5;
							}
							else if(midiArea.m_room == 2){
								x = midiArea.TrackPositionX + ((midiArea.SelectorX + ((midiArea.SelectorX2 - midiArea.SelectorX) / 2))/midiArea.Zoom_TrackRoll) - (m_button_musicroom_selector_move.Width / 2.0f);
							
								y = midiArea.TrackPositionY + midiArea.SelectorY2 + 5;
							}

							// First row: resize left, move and resize right side by side, 5 pixels
							// apart.
							m_button_musicroom_selector_resizeleft.X = x - m_button_musicroom_selector_resizeleft.Width - 5;
							m_button_musicroom_selector_resizeleft.Y = y;
							
							m_button_musicroom_selector_move.X = x;
							m_button_musicroom_selector_move.Y = y;
							
							m_button_musicroom_selector_resizeright.X = x + m_button_musicroom_selector_resizeright.Width + 5;
							m_button_musicroom_selector_resizeright.Y = y;
							
							// Second row, one button height lower: piano roll, note settings and
							// audio settings share the center slot, make unique and new go right,
							// and the convert and switch buttons share the slot to the left.
							m_button_musicroom_selector_pianoroll.X = x;
							m_button_musicroom_selector_pianoroll.Y = y + m_button_musicroom_selector_pianoroll.Height + 5;
							
							m_button_musicroom_selector_noteSettings.X = x;
							m_button_musicroom_selector_noteSettings.Y = m_button_musicroom_selector_pianoroll.Y;
							
							m_button_musicroom_selector_audioSettings.X = m_button_musicroom_selector_noteSettings.X;
							m_button_musicroom_selector_audioSettings.Y = m_button_musicroom_selector_noteSettings.Y;
							
							m_button_musicroom_selector_makeUniq.X = x + m_button_musicroom_selector_resizeleft.Width + 5;
							m_button_musicroom_selector_makeUniq.Y = m_button_musicroom_selector_pianoroll.Y;
							
							m_button_musicroom_selector_new.X = m_button_musicroom_selector_makeUniq.X + m_button_musicroom_selector_resizeleft.Width + 5;
							m_button_musicroom_selector_new.Y = m_button_musicroom_selector_makeUniq.Y;
							
							m_button_musicroom_selector_convertToAudio.X = m_button_musicroom_selector_noteSettings.X - m_button_musicroom_selector_noteSettings.Width - 5;
							m_button_musicroom_selector_convertToAudio.Y = m_button_musicroom_selector_pianoroll.Y;
							
							m_button_musicroom_selector_swichToAudio.X = m_button_musicroom_selector_convertToAudio.X;
							m_button_musicroom_selector_swichToAudio.Y = m_button_musicroom_selector_convertToAudio.Y;
							
							m_button_musicroom_selector_swichToNotes.X = m_button_musicroom_selector_convertToAudio.X;
							m_button_musicroom_selector_swichToNotes.Y = m_button_musicroom_selector_convertToAudio.Y;
							
							// The piano roll shows only resize, move and note settings.
							if(midiArea.m_room == 1)
							{
							Button.drawCanvasButton(m_button_musicroom_selector_resizeleft, canvas);
							Button.drawCanvasButton(m_button_musicroom_selector_resizeright, canvas);
							Button.drawCanvasButton(m_button_musicroom_selector_move, canvas);
							
							Button.drawCanvasButton(m_button_musicroom_selector_noteSettings, canvas);
							}
							else if(midiArea.m_room == 2){
								
								Button.drawCanvasButton(m_button_musicroom_selector_move, canvas);
								
								// Beyond the move button, the reference buttons are drawn only
								// when exactly one reference is selected.
								if(midiArea.GetAllSelectedReferences().size() == 1){
									
									Reference ref = midiArea.GetAllSelectedReferences().get(0);
									
									Button.drawCanvasButton(m_button_musicroom_selector_audioSettings, canvas);
									
									Button.drawCanvasButton(m_button_musicroom_selector_makeUniq, canvas);
									
									Button.drawCanvasButton(m_button_musicroom_selector_new, canvas);
									

									// Each reference button follows the move button's disabled
									// state, so while DissableAllButtons is in effect all of them
									// appear disabled too.
									m_button_musicroom_selector_pianoroll.Dissable(true);
									
									// Pattern type 0 holds notes
									if(ref.RefPattern.PatternType == 0){
										
										if(m_button_musicroom_selector_move.IsDissabled()){
											m_button_musicroom_selector_pianoroll.Dissable(true);
										}
										else{
											m_button_musicroom_selector_pianoroll.Dissable(false);
										}

										Button.drawCanvasButton(m_button_musicroom_selector_pianoroll, canvas);
										
										m_button_musicroom_selector_swichToNotes.Dissable(true);
										m_button_musicroom_selector_convertToAudio.Dissable(true);
										m_button_musicroom_selector_swichToAudio.Dissable(true);
										

										// A note pattern with notes offers convert to audio; an
										// empty note pattern offers switching to audio instead.
										if(ref.RefPattern.m_notes.size() > 0){
											
											if(m_button_musicroom_selector_move.IsDissabled()){
												m_button_musicroom_selector_convertToAudio.Dissable(true);
												}
											else{
												m_button_musicroom_selector_convertToAudio.Dissable(false);
												}
											
											Button.drawCanvasButton(m_button_musicroom_selector_convertToAudio, canvas);
											
										}
										else{
											if(m_button_musicroom_selector_move.IsDissabled()){
												m_button_musicroom_selector_swichToAudio.Dissable(true);
												}
											else{
												m_button_musicroom_selector_swichToAudio.Dissable(false);
												}
											
											Button.drawCanvasButton(m_button_musicroom_selector_swichToAudio, canvas);
										}
									}
									else{

										m_button_musicroom_selector_convertToAudio.Dissable(true);
										m_button_musicroom_selector_swichToAudio.Dissable(true);
										m_button_musicroom_selector_swichToNotes.Dissable(true);
										
										// A pattern of another type offers switching back to notes
										// only when it has no audio file.
										if(ref.RefPattern.AudioFile == null){
											
											if(m_button_musicroom_selector_move.IsDissabled()){
												m_button_musicroom_selector_swichToNotes.Dissable(true);
												}
											else{
												m_button_musicroom_selector_swichToNotes.Dissable(false);
												}
											
											Button.drawCanvasButton(m_button_musicroom_selector_swichToNotes, canvas);
											
										}
									}
								}
							}
							
						}
								
					// Top bar background, drawn over the editing area.
					int barWidth = m_bar_top.getWidth();
						// Draws barWidth copies of the bar side by side. For example, a 20 px wide
						// bitmap covers 400 px.
						for(int i = 0; i < barWidth; i++){
							canvas.drawBitmap(m_bar_top, i * barWidth, 0, null);
							}
						
						// Dark strip behind the icon, version text and readouts.
						canvas.drawRect(0, 0 + 5, ScreenWidth, 21 + 5 , CommonPaints.BLACK_SHINE);
						
						canvas.drawBitmap(m_mainIcon, 55, 1, null);
						
						canvas.drawText("1.1"
								, 83, 9 + 4, CommonPaints.TextSmallGlass);
						
						// Tiles the side panel bitmaps down both edges, panelHeight copies each.
						// For example, a 10-pixel-tall bitmap covers 100 pixels.
						int panelHeight = m_panel_left.getHeight();
						for(int i = 0; i < panelHeight; i++){
							canvas.drawBitmap(m_panel_left, 0, i * panelHeight, null);
							canvas.drawBitmap(m_panel_right, ScreenWidth - 50, i * panelHeight, null);
						}
						
						canvas.drawBitmap(m_panel_glass, ScreenWidth - 110 - 42, 1, null);
						
						// Shows generation progress while a song is generated and the play time
						// otherwise.
						String ViewTime = GetViewTextContext();
						
						if(ViewTime == null){
							ViewTime = m_panel.midiArea.GetTime();
						}
						
						canvas.drawText(ViewTime, ScreenWidth - 100 - 42, 19 + 4, CommonPaints.TextGlass);
						
						// Oscilloscope, only when there is room for it
						if(ScreenWidth - 210 - 42 > (m_slider_tempo.X + m_slider_tempo.LengthHorizont + 6)){
							canvas.drawBitmap(m_panel_glass, ScreenWidth - 210 - 42, 1, null);
							
							if(midiArea.m_soundTracker.isPlaying){
								float previous = 0;
								// Each byte sample is divided by 13 and drawn around a 16-pixel
								// baseline. For example, a sample of 65 is drawn at 21; the trace
								// starts from and returns to the baseline.
								byte[] osc = midiArea.m_soundTracker.GetOsc(80);
								
								if(osc.length > 20){
								for (int i = 0; i < osc.length; i++) {
									canvas.drawLine(ScreenWidth - 240+i, (previous/13+16), ScreenWidth - 240+i+1, osc[i]/13+16, CommonPaints.OscilloscopePaint);
									previous = osc[i];
								}
								canvas.drawLine(ScreenWidth - 240+osc.length, (previous/13+16), ScreenWidth - 240+osc.length+1, 16, CommonPaints.OscilloscopePaint);
								}
								else{
									// With 20 or fewer samples, or when not playing, an 80-pixel
									// flat line at the baseline is drawn instead.
									canvas.drawLine(ScreenWidth - 240+0, 16, ScreenWidth - 240+80, 16, CommonPaints.OscilloscopePaint);
								}
								
							}
							else{
								canvas.drawLine(ScreenWidth - 240+0, 16, ScreenWidth - 240+80, 16, CommonPaints.OscilloscopePaint);
							}
						}
						
						// Memory and tempo info, only when there is room for it
						if(ScreenWidth - 310 - 42 > m_slider_tempo.X + m_slider_tempo.LengthHorizont + 6){
							// Bytes are converted to whole megabytes. For example, 67108864 bytes
							// give 64.
							short memory_total = (short)(s_runtime.maxMemory() / 1024 / 1024);
							short memory_used = (short)((s_runtime.totalMemory() - s_runtime.freeMemory()) / 1024 / 1024);
							
						canvas.drawBitmap(m_panel_glass, ScreenWidth - 310 - 42, 1, null);
						canvas.drawText("Mem: " + memory_used + "Mb" + "/" + memory_total + "Mb", ScreenWidth - 300 - 42, 15, CommonPaints.TextSmallGlass);
						canvas.drawText("Tempo: " + Math.round(MidiFormat.GetBPM_byUnit()) + " bpm", ScreenWidth - 300 - 42, 19 + 4, CommonPaints.TextSmallGlass);
						}
						// Left tool column, drawn every frame after the readouts.
						Slider.drawCanvasSlider(m_slider_tempo, canvas);
						
						Button.drawCanvasButton(m_button_musicroom_play, canvas);
						Button.drawCanvasButton(m_button_musicroom_stop, canvas);
						// Record and back share one slot, so exactly one is enabled and drawn:
						// back in the piano roll and record elsewhere.
						if(midiArea.m_room == 1){
							
							m_button_musicroom_record.Dissable(true);
							m_button_musicroom_back.Dissable(false);
							Button.drawCanvasButton(m_button_musicroom_back, canvas);
						}
						else{
							
							m_button_musicroom_back.Dissable(true);
							m_button_musicroom_record.Dissable(false);
							
							Button.drawCanvasButton(m_button_musicroom_record, canvas);
						}
						Button.drawCanvasButton(m_button_musicroom_zoomIn, canvas);
						Button.drawCanvasButton(m_button_musicroom_zoomOut, canvas);
						m_button_musicroom_snapLevel.Text = midiArea.GetSnapText();
						Button.drawCanvasButton(m_button_musicroom_snapLevel, canvas);
						
						// The right tool column follows the screen width on each frame; only the X
						// values change, and Y keeps the constructor values.
						m_button_musicroom_pen.X = ScreenWidth - 40;
						Button.drawCanvasButton(m_button_musicroom_pen, canvas);
						
						m_button_musicroom_pointer.X = ScreenWidth - 40;
						Button.drawCanvasButton(m_button_musicroom_pointer, canvas);
						
						m_button_musicroom_panning.X = ScreenWidth - 40;
						Button.drawCanvasButton(m_button_musicroom_panning, canvas);
						
						m_button_musicroom_copy.X = ScreenWidth - 40;
						Button.drawCanvasButton(m_button_musicroom_copy, canvas);
						m_button_musicroom_recycle.X = ScreenWidth - 40;
						Button.drawCanvasButton(m_button_musicroom_recycle, canvas);
				}
				
					// Overlays are drawn regardless of room, after the editor, so they cover it.
					// The question notice and the virtual keyboard are drawn last and show on top.
					midiArea.m_frmTrackSettings.OnDraw(canvas);
					
					midiArea.m_frmExportSong.OnDraw(canvas);
					
					midiArea.m_frmOpenSong.OnDraw(canvas);
					
					midiArea.m_frmNoteSettings.OnDraw(canvas);
					
					midiArea.m_frmChooseEffect.OnDraw(canvas);
					
					midiArea.m_frmChangeEffect.OnDraw(canvas);
					
					midiArea.m_frmEffectPanel.OnDraw(canvas);
					
					midiArea.m_frmAudioSettings.OnDraw(canvas);
					
					midiArea.m_frmRecording.OnDraw(canvas);
					
					midiArea.m_noticeQuestion.OnDraw(canvas);
					
					midiArea.m_virtualKeyboard.OnDraw(canvas);
			}
		}
}
