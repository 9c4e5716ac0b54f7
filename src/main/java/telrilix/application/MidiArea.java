/*
 * Runs the editor's three views, chosen by m_room: 1 is a piano roll for the notes of one
 * reference's pattern, 2 places references on 16 tracks, and 3 is a 16-channel mixer of FXModule
 * volume, pan, on/off and four effect slots. Render draws the current view from shared scroll,
 * zoom, selection and loop-marker fields. The MouseInput methods and the note and reference
 * editing methods change those same fields between frames. LoadPianoRollRoom moves a pattern's
 * notes into m_notes, and SavePianoRollRoomContents copies them back and resizes every reference
 * to that pattern. StaticPlay polls the SoundTracker on its own thread into m_time until
 * StaticStop clears m_isPlaying. Positions are stored in zoom-independent content units, where a
 * screen x maps to Zoom × (x − scroll) and one track-roll unit equals four piano-roll units.
 */
package telrilix.application;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import telrilix.application.Conversions.ProjectFormat;
import telrilix.application.Conversions.WaveFormat;
import telrilix.application.FormComponents.Button;
import telrilix.application.FormComponents.Common;
import telrilix.application.FormComponents.Slider;
import telrilix.application.Forms.FormAudioSettings;
import telrilix.application.Forms.FormChangeEffect;
import telrilix.application.Forms.FormChooseEffect;
import telrilix.application.Forms.FormEffectPanel;
import telrilix.application.Forms.FormExportSong;
import telrilix.application.Forms.FormNoteSettings;
import telrilix.application.Forms.FormOpenSong;
import telrilix.application.Forms.FormRecording;
import telrilix.application.Forms.FormTrackSettings;
import telrilix.application.Forms.NoticeQuestion;
import telrilix.application.Forms.VirtualKeyboard;
import telrilix.application.SoundEngine.FXModule;
import telrilix.application.SoundEngine.Note;
import telrilix.application.SoundEngine.Pattern;
import telrilix.application.SoundEngine.Reference;
import telrilix.application.SoundEngine.SoundFile;
import telrilix.application.SoundEngine.SoundInfo;
import telrilix.application.SoundEngine.SoundManager;
import telrilix.application.SoundEngine.SoundTracker;
import telrilix.application.SoundEngine.Track;
import telrilix.application.helptools.CommonPaints;
import telrilix.application.helptools.FolderHandler;

public class MidiArea
{

   /**
    * Builds every paint, bitmap, mixer control and form once. m_panel is assigned before
    * InitializeMixerButtons, which decodes through m_panel's resources. The effect plugins are
    * initialised before that method creates the FXModule objects.
    */
   public MidiArea(Application.Panel frm)
   {
      FXModule.InitializeEffectsPlugins();
      m_panel = frm;
      // Used only to clear the piano-roll canvas. The track and mixer rooms draw without clearing
      // to it.
      m_bg_color = Color.argb(0xFF, 30, 35, 40);
      m_paint_red.setColor(Color.argb(0xFF, 255, 0, 0));
      m_paint_red.setAntiAlias(true);
      m_paint_grids.setColor(Color.rgb(72, 95, 127));
      m_paint_grids2.setColor(Color.rgb(102, 121, 127));
      m_paint_grids_marker.setColor(Color.argb(120, 70, 80, 120));
      m_paint_timeLine.setColor(Color.argb(180, 200, 255, 200));
      m_paint_timeLine.setStrokeWidth(3f);

      m_paint_note.setColor(Color.argb(170, 140, 255, 190));
      m_paint_note.setShadowLayer(4, 0, 0, Color.argb(80, 0, 0, 0));

      m_paint_note_selected.setColor(Color.argb(170, 255, 210, 100));
      m_paint_note_selected.setShadowLayer(4, 0, 0, Color.argb(80, 255, 0, 0));

      m_paint_note_lastSelected.setColor(Color.argb(170, 190, 240, 180));
      m_paint_note_lastSelected.setShadowLayer(4, 0, 0, Color.argb(80, 0, 0, 0));

      // Translucent white laid over the top band of each note and each reference block as a
      // highlight. It is drawn over a whole block for the last selected reference.
      m_paint_shine.setColor(Color.argb(60, 255, 255, 255));

      m_paint_gray.setColor(Color.rgb(50, 50, 50));

      // The selection box is drawn twice over the same rectangle, first with this glowing fill and
      // then with the solid stroke below.
      m_paint_selector.setColor(Color.argb(90, 165, 215, 255));
      m_paint_selector.setShadowLayer(12, 0, 0, Color.argb(100, 180, 220, 255));

      m_paint_selectorSolid.setColor(Color.argb(255, 165, 215, 255));
      m_paint_selectorSolid.setStyle(Paint.Style.STROKE);
      m_paint_selectorSolid.setStrokeWidth(2f);


      // This bitmap's height divided by Zoom_PianoRoll is synth_Height, the drawn height of one
      // octave. Row stripes, the blackout bands and the eight keyboard images are all placed by
      // it.
      synth_octave = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.musicroom_octave);

      // This bitmap's height divided by Zoom_TrackRoll is one track row. Drawing, hit tests,
      // selection and track lookup all use that height.
      track_station = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.track_station);
      // AddTrack swaps these edit images onto a track's button once the track is enabled.
      // ResetTrackButton puts the add images back.
      image_edit = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.button_edit);
      image_edit_pressed = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.button_edit_pressed);
      image_edit_dissable = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.button_edit_dissable);

      m_paint_track_text.setColor(Color.WHITE);
      m_paint_track_text.setAntiAlias(true);
      // This size of 10 is replaced by 10 / Zoom_TrackRoll in Render before each pattern name is
      // drawn.
      m_paint_reference_text.setColor(Color.argb(255, 190, 210, 240));
      m_paint_reference_text.setAntiAlias(true);
      m_paint_reference_text.setTextSize(10);

      m_paint_pattern_text.setColor(Color.argb(255, 190, 210, 240));
      m_paint_pattern_text.setAntiAlias(true);
      m_paint_pattern_text.setTextSize(8);

      m_paint_mixer_text.setColor(Color.argb(255, 190, 210, 240));
      m_paint_mixer_text.setAntiAlias(true);
      m_paint_mixer_text.setTextSize(9);
      m_paint_mixer_text.setTypeface(Typeface.MONOSPACE);

      // Drawn centred on the playhead at y 30 in both the piano and the track room.
      m_timeLinePointer = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.arrow_down);

      // Overlay images for a highlighted key. Render picks one by the note's place in its 12-note
      // group and draws a copy scaled to the current zoom.
      m_octave_marker_a_ = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.musicroom_octave_marked_a_);
      m_octave_marker_b = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.musicroom_octave_marked_b);
      m_octave_marker_c = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.musicroom_octave_marked_c);
      m_octave_marker_d = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.musicroom_octave_marked_d);

      // Must come after m_panel is set. It also creates the 16 Track objects and the track buttons
      // that later methods index.
      InitializeMixerButtons();

      m_frmTrackSettings = new FormTrackSettings(frm.getResources());
      m_frmExportSong = new FormExportSong(frm.getResources());
      m_frmOpenSong = new FormOpenSong(frm.getResources());
      m_frmNoteSettings = new FormNoteSettings(frm.getResources());
      m_frmChooseEffect = new FormChooseEffect(frm.getResources());
      m_frmChangeEffect = new FormChangeEffect(frm.getResources());
      m_frmEffectPanel = new FormEffectPanel(frm.getResources());
      m_frmAudioSettings = new FormAudioSettings(frm.getResources());
      m_frmRecording = new FormRecording(frm.getResources());
      m_noticeQuestion = new NoticeQuestion(frm.getResources());
      m_virtualKeyboard = new VirtualKeyboard(frm.getResources());
      // End caps of the loop range. Render draws them at y 30 at the start and end positions after
      // clamping those to the screen.
      m_starter = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.track_min);
      m_ender = BitmapFactory.decodeResource(frm.getResources(),
            R.drawable.track_max);
   }

   /**
    * Covers all 16 add/edit buttons, so InitializeMixerButtons must already have filled the array,
    * as the constructor ensures.
    */
   public void DissableAllTrackButtons()
   {
      for (int i = 0; i < m_button_track_add.length; i++)
      {
         m_button_track_add[i].Dissable(true, true);
      }
   }

   /**
    * Re-enables every track button with the one-argument Dissable call.
    */
   public void EnableAllTrackButtons()
   {
      for (int i = 0; i < m_button_track_add.length; i++)
      {
         m_button_track_add[i].Dissable(false);
      }
   }

   /**
    * Undoes AddTrack's image swap for one track and decodes fresh add-button bitmaps on each call.
    * trackID must be 0 to 15.
    */
   public void ResetTrackButton(int trackID)
   {
      m_button_track_add[trackID].bitmap = BitmapFactory.decodeResource(m_panel.getResources(),
            R.drawable.button_add);
      m_button_track_add[trackID].bitmap_pressed = BitmapFactory.decodeResource(m_panel.getResources(),
            R.drawable.button_add_pressed);
      m_button_track_add[trackID].bitmap_dissabled = BitmapFactory.decodeResource(m_panel.getResources(),
            R.drawable.button_add_dissable);
   }

   /**
    * Clears the active loop and the pair saved for the other room, so neither room keeps a loop.
    * -1 means unset for all six positions.
    */
   public void ResetMarkers()
   {
      _track_starter = -1;
      _track_ender = -1;
      _piano_starter = -1;
      _piano_ender = -1;
      Starter_position = -1;
      Ender_position = -1;
      Starter_moving = false;
      Ender_moving = false;
   }

   /**
    * Creates, for channels 0 to 15, the on/off light, the volume and pan sliders, four effect
    * buttons, the strip background and a new FXModule. It also creates the track with its
    * track-roll add button. Calling it again replaces all of these, including any mixer or effect
    * settings held in the old modules.
    */
   public void InitializeMixerButtons()
   {
      for (int i = 0; i < 16; i++)
      {
         m_button_light[i] = new Button(
               BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.light_off),
               BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.light_on),
               -1,
               -1);
         // Lights start pressed to match the module's Enable = true set below, and a click on a
         // light keeps the two in step.
         m_button_light[i].Pressed = true;

         m_slider_volyme[i] = new Slider(
               BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_mix),
               null,
               -1,
               -1);
         m_slider_volyme[i].SliderVertical = true;
         // The slider starts 25 into a 150 travel, leaving 125 / 150 = 0.8333333 of it, which is
         // the value the module's Volyme starts at.
         m_slider_volyme[i].LengthVertical = 150;
         m_slider_volyme[i].PositionVertical = 25;

         m_slider_pan[i] = new Slider(
               BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_mix2),
               null,
               -1,
               -1);
         m_slider_pan[i].SliderHorizont = true;
         // 23 is the midpoint of the 46 travel, matching the module's starting Pan of 0.
         m_slider_pan[i].LengthHorizont = 46;
         m_slider_pan[i].PositionHorizont = 23;

         for (int j = 0; j < 4; j++)
         {
            m_button_fx[i][j] = new Button(
                  BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_big_gray),
                  BitmapFactory.decodeResource(m_panel.getResources(), R.drawable.button_big_black_pressed),
                  -1,
                  -1);
         }
      }

      for (int i = 0; i < 16; i++)
      {
         m_mix_panel[i] = BitmapFactory.decodeResource(m_panel.getResources(),
               R.drawable.mix_panel);
         m_FXModules[i] = new FXModule();
         m_FXModules[i].Pan = 0;
         // Volyme 0.8333333 and VolymeOffset 1.2 multiply to 1.0. The mixer's VOL text comes from
         // GetVolymeWidthOffset, not from Volyme alone.
         m_FXModules[i].Volyme = 0.8333333f;
         m_FXModules[i].VolymeOffset = 1.2f;
         m_FXModules[i].Enable = true;
         m_button_track_add[i] = new Button(BitmapFactory.decodeResource(m_panel.getResources(),
               R.drawable.button_add),
               BitmapFactory.decodeResource(m_panel.getResources(),
                     R.drawable.button_add_pressed),
               BitmapFactory.decodeResource(m_panel.getResources(),
                     R.drawable.button_add_dissable),
               0,
               0);
         // Track index i is also its row. Render draws track i with its top i + 1 rows above the
         // bottom and labels it Track 16 − i.
         m_track[i] = new Track(i);
      }
   }

   /**
    * Starts a drag in the current room. In rooms 1 and 2, a touch in the ruler strip (y between 30
    * and 50) grabs a loop marker within 10 px of it, provided neither the pen nor the pointer tool
    * is pressed and nothing is playing. With no loop set, the touch instead places a snapped start
    * and begins dragging the end. In room 3 the touch starts a horizontal scroll of the strip
    * unless it lands on a control.
    */
   public void MouseInput_down(int x, int y)
   {
      if (m_room == 1)
      {
         // The end marker is tested first, so when both markers lie within 10 px of the touch, the
         // end marker is the one that moves.
         if (x > PositionX + Ender_position / Zoom_PianoRoll - 10 && x < PositionX + Ender_position / Zoom_PianoRoll + 10 && y > 30 && y < 50 && !Application.This.m_panel.m_button_musicroom_pen.Pressed && !Application.This.m_panel.m_button_musicroom_pointer.Pressed && !m_isPlaying)
         {
            Ender_moving = true;
         }
         else if (x > PositionX + Starter_position / Zoom_PianoRoll - 10 && x < PositionX + Starter_position / Zoom_PianoRoll + 10 && y > 30 && y < 50 && !Application.This.m_panel.m_button_musicroom_pen.Pressed && !Application.This.m_panel.m_button_musicroom_pointer.Pressed && !m_isPlaying)
         {
            Starter_moving = true;
         }
         // Runs only when both markers are -1. The touch becomes the loop start, and Ender_moving
         // lets MouseInput_move stretch the end out from it.
         if (Ender_position == -1 && Starter_position == -1 && y > 30 && y < 50 && !Application.This.m_panel.m_button_musicroom_pen.Pressed && !Application.This.m_panel.m_button_musicroom_pointer.Pressed && x > Application.This.m_panel.midiArea.Area_X && x < Application.This.m_panel.midiArea.Area_X2 && !m_isPlaying)
         {
            // Converts screen x to piano units as Zoom × (x − PositionX). At zoom 2 with PositionX
            // 100, x 150 gives 100, which a snap of 16 floors to 96.
            Starter_position = Zoom_PianoRoll * x - PositionX * Zoom_PianoRoll;
            if (Starter_position < 0) Starter_position = 0;
            Starter_position = AttachPositionToGrid(Starter_position, SnapLevel);
            Ender_moving = true;
         }
      }
      if (m_room == 2)
      {
         // Same marker handling as room 1, but in track units with TrackPositionX, Zoom_TrackRoll
         // and SnapLevel_forTracks.
         if (x > TrackPositionX + Ender_position / Zoom_TrackRoll - 10 && x < TrackPositionX + Ender_position / Zoom_TrackRoll + 10 && y > 30 && y < 50 && !Application.This.m_panel.m_button_musicroom_pen.Pressed && !Application.This.m_panel.m_button_musicroom_pointer.Pressed && !m_isPlaying)
         {
            Ender_moving = true;
         }
         else if (x > TrackPositionX + Starter_position / Zoom_TrackRoll - 10 && x < TrackPositionX + Starter_position / Zoom_TrackRoll + 10 && y > 30 && y < 50 && !Application.This.m_panel.m_button_musicroom_pen.Pressed && !Application.This.m_panel.m_button_musicroom_pointer.Pressed && !m_isPlaying)
         {
            Starter_moving = true;
         }
         if (Ender_position == -1 && Starter_position == -1 && y > 30 && y < 50 && !Application.This.m_panel.m_button_musicroom_pen.Pressed && !Application.This.m_panel.m_button_musicroom_pointer.Pressed && x > Application.This.m_panel.midiArea.Area_X && x < Application.This.m_panel.midiArea.Area_X2 && !m_isPlaying)
         {
            Starter_position = Zoom_TrackRoll * x - TrackPositionX * Zoom_TrackRoll;
            if (Starter_position < 0) Starter_position = 0;
            Starter_position = AttachPositionToGrid(Starter_position, SnapLevel_forTracks);
            Ender_moving = true;
         }
         // Track buttons are only placed and drawn at zoom 1, so they are only hit-tested at that
         // zoom.
         if (Zoom_TrackRoll == 1)
         {
            for (int i = 0; i < m_button_track_add.length; i++)
            {
               m_button_track_add[i].SelectIfMouseOver(x, y);
            }
            return;
         }
      }
      else if (m_room == 3)
      {
         // Assumes a scroll drag. Any control hit below clears m_mixer_moving, so the strip does
         // not scroll while a control is in use.
         m_mixer_moving = true;
         m_mixer_mouse_start_x = x;
         // Touches left of x 55 are ignored. Controls do not react while playing or while the
         // tracker is generating.
         if (x > 55 && x < Area_X2 && !m_isPlaying && !m_soundTracker.isGenerating)
         {
            for (int i = 0; i < 16; i++)
            {
               for (int j = 0; j < 4; j++)
               {
                  if (m_button_fx[i][j].SelectIfMouseOver(x, y))
                  {
                     m_mixer_moving = false;
                  }
               }
               
               if (m_button_light[i].IsMouseOver(x, y))
               {
                  m_mixer_moving = false;
                  // Toggles the module and copies the result into the light's pressed state in one
                  // assignment, then passes the channel index to Track.TrackChanged.
                  m_button_light[i].Pressed = m_FXModules[i].Enable = !m_FXModules[i].Enable;
                  Track.TrackChanged(i);
               }
               // Every slider receives the down event. The Pressed flags they set decide whether
               // this touch drags a slider or scrolls the strip.
               m_slider_volyme[i].Mouse_down(x, y);
               m_slider_pan[i].Mouse_down(x, y);
               if (m_slider_volyme[i].Pressed)
               {
                  m_mixer_moving = false;
               }
               if (m_slider_pan[i].Pressed)
               {
                  m_mixer_moving = false;
               }
            }
         }
      }
   }

   /**
    * Continues a drag started by MouseInput_down. Marker drags re-snap on every move and keep the
    * start between 0 and the end. In room 3 the strip either scrolls by the x delta or feeds
    * pressed sliders into their FXModule.
    */
   public void MouseInput_move(int x, int y)
   {
      if (m_room == 1)
      {
         if (Ender_moving && !m_isPlaying)
         {
            // The end is recomputed from the pointer on each move rather than by a delta, so
            // snapping never drifts. A pointer left of the start puts the end on the start, which
            // MouseInput_up then treats as no loop.
            Ender_position = Zoom_PianoRoll * x - PositionX * Zoom_PianoRoll;
            Ender_position = AttachPositionToGrid(Ender_position, SnapLevel);
            if (Ender_position <= Starter_position)
            {
               Ender_position = Starter_position;
            }
         }
         if (Starter_moving && !m_isPlaying)
         {
            // Same mapping for the start, clamped to 0 and to the end.
            Starter_position = Zoom_PianoRoll * x - PositionX * Zoom_PianoRoll;
            Starter_position = AttachPositionToGrid(Starter_position, SnapLevel);
            if (Starter_position < 0) Starter_position = 0;
            if (Starter_position >= Ender_position)
            {
               Starter_position = Ender_position;
            }
         }
      }
      else if (m_room == 2)
      {
         if (Ender_moving && !m_isPlaying)
         {
            Ender_position = Zoom_TrackRoll * x - TrackPositionX * Zoom_TrackRoll;
            Ender_position = AttachPositionToGrid(Ender_position, SnapLevel_forTracks);
            if (Ender_position <= Starter_position)
            {
               Ender_position = Starter_position;
            }
         }
         if (Starter_moving && !m_isPlaying)
         {
            Starter_position = Zoom_TrackRoll * x - TrackPositionX * Zoom_TrackRoll;
            Starter_position = AttachPositionToGrid(Starter_position, SnapLevel_forTracks);
            if (Starter_position < 0) Starter_position = 0;
            if (Starter_position >= Ender_position)
            {
               Starter_position = Ender_position;
            }
         }
      }
      else if (m_room == 3)
      {
         if (m_mixer_moving)
         {
            // The delta since the last move is added, the reference x moves on, and the offset is
            // kept between -2300 and 50.
            m_mixer_position += x - m_mixer_mouse_start_x;
            m_mixer_mouse_start_x = x;
            if (m_mixer_position > 50) m_mixer_position = 50;
            else if (m_mixer_position < -2300) m_mixer_position = -2300;
         }
         else
         {
            for (int i = 0; i < 16; i++)
            {
               m_slider_volyme[i].Mouse_move(x, y);
               if (m_slider_volyme[i].Pressed)
               {
                  // Each pressed slider passes its raw position and travel to the module, and the
                  // channel is marked changed on every move.
                  m_FXModules[i].SetVolyme(m_slider_volyme[i].PositionVertical, m_slider_volyme[i].LengthVertical, false);
                  Track.TrackChanged(i);
               }
               m_slider_pan[i].Mouse_move(x, y);
               if (m_slider_pan[i].Pressed)
               {
                  m_FXModules[i].SetPan(m_slider_pan[i].PositionHorizont, m_slider_pan[i].LengthHorizont, true);
                  Track.TrackChanged(i);
               }
            }
         }
      }
   }

   /**
    * Ends drags. In rooms 1 and 2, a loop whose start equals its end, or with either marker unset,
    * is cleared to -1 on both, so a ruler tap without a drag leaves no loop. In room 2 at zoom 1,
    * a released track button enables its track or opens that track's settings. In room 3, a
    * released effect button opens the form for choosing or changing the effect.
    */
   public void MouseInput_up(int x, int y)
   {
      if (m_room == 1)
      {
         if (!m_isPlaying)
         {
            Ender_moving = false;
            Starter_moving = false;

            if (Ender_position == Starter_position || Ender_position == -1 || Starter_position == -1)
            {
               Ender_position = -1;
               Starter_position = -1;
            }
         }
      }
      else if (m_room == 2)
      {
         if (!m_isPlaying)
         {
            Ender_moving = false;
            Starter_moving = false;

            if (Ender_position == Starter_position || Ender_position == -1 || Starter_position == -1)
            {
               Ender_position = -1;
               Starter_position = -1;
            }
         }
         if (Zoom_TrackRoll == 1)
         {
            for (int i = 0; i < m_button_track_add.length; i++)
            {
               if (m_button_track_add[i].IsPressed(x, y))
               {
                  // A disabled track is added under the name its row shows (Track 16 − i) with its
                  // settings form opened. For an enabled track, only the settings form opens.
                  if (m_track[i].Enable == false)
                  {
                     AddTrack(i, "Track " + String.valueOf(16 - i), true);
                     Track.TrackChanged(i);
                  }
                  else
                  {
                     m_frmTrackSettings.Show(m_track[i]);
                  }
               }
               // Cleared on every button, hit or not, so no button stays drawn as pressed.
               m_button_track_add[i].Pressed = false;
            }
         }
      }
      else if (m_room == 3)
      {
         // The scroll flag is always cleared. Button and slider releases are only handled while
         // not playing and not generating.
         m_mixer_moving = false;
         if (!m_isPlaying && !m_soundTracker.isGenerating)
         {
            for (int i = 0; i < 16; i++)
            {
               for (int j = 0; j < 4; j++)
               {
                  if (m_button_fx[i][j].IsPressed(x, y))
                  {
                     // A slot with no RefEffectName is empty, so the chooser opens. Otherwise the
                     // change form edits that slot. Both forms receive the module, slot j and
                     // channel i.
                     if (m_FXModules[i].Effects[j].RefEffectName == null)
                     {
                        m_frmChooseEffect.Show(m_FXModules[i], j, i);
                     }
                     else
                     {
                        m_frmChangeEffect.Show(m_FXModules[i], j, i);
                     }
                  }
                  m_button_fx[i][j].Pressed = false;
               }
               m_slider_volyme[i].Mouse_up(x, y);
               m_slider_pan[i].Mouse_up(x, y);
            }
         }
      }
   }

   /**
    * Enables a track under a name and swaps its button to the edit images. MouseInput_up reads the
    * track's Enable flag to open its settings on later presses. Passing false for
    * showTrackSettings skips the form.
    */
   public void AddTrack(int trackIndex, String trackName, boolean showTrackSettings)
   {
      m_track[trackIndex].TrackName = trackName;
      m_track[trackIndex].Enable = true;
      if (showTrackSettings)
      {
         m_frmTrackSettings.Show(m_track[trackIndex]);
      }
      m_button_track_add[trackIndex].bitmap = image_edit;
      m_button_track_add[trackIndex].bitmap_pressed = image_edit_pressed;
      m_button_track_add[trackIndex].bitmap_dissabled = image_edit_dissable;
   }

   /**
    * Screen size seen by the previous Render. Both start at 0, so the first frame with a real size
    * runs OnScreenChanged.
    */
   int screenWidth_old = 0;
   int screenHeight_old = 0;
   /**
    * The selection box's y values are derived from screenHeight, so after a resize it is rebuilt
    * from the selected notes or references before the panel updates its view and redraws.
    */
   private void OnScreenChanged()
   {
      if (m_room == 1)
      {
         UpdateSelection();
      }
      else if (m_room == 2)
      {
         UpdateSelection_forTracks();
      }
      Application.This.m_panel.UpdateViewPosition();
      Application.This.m_panel.invalidate();
   }

   /**
    * 1 is the piano roll, 2 the track roll and 3 the mixer. Render, mouse input, zoom, snap and
    * playback all branch on it.
    */
   public int m_room = 1;

   private int m_bg_color = 0;
   private Paint m_paint_track_text = new Paint();
   private Paint m_paint_mixer_text = new Paint();
   private Paint m_paint_reference_text = new Paint();
   private Paint m_paint_pattern_text = new Paint();

   private Paint m_paint_red = new Paint();
   private Paint m_paint_grids = new Paint();
   private Paint m_paint_grids2 = new Paint();
   private Paint m_paint_grids_marker = new Paint();
   private Paint m_paint_timeLine = new Paint();
   private Paint m_paint_note = new Paint();
   private Paint m_paint_note_selected = new Paint();
   private Paint m_paint_note_lastSelected = new Paint();
   private Paint m_paint_shine = new Paint();

   private Paint m_paint_selector = new Paint();
   private Paint m_paint_selectorSolid = new Paint();
   private Paint m_paint_gray = new Paint();


   /**
    * Shortens a sample file name to a key label: drop one leading digit, keep at most five
    * characters, cut at the last '.', then at the first '_'. For "3C4_a.wav" the steps give
    * "C4_a.wav", "C4_a.", "C4_a" and finally "C4". The name must not be empty, since its first
    * character is read.
    */
   private String GetNoteFileName(String file)
   {
      char firstChar = file.charAt(0);
      if (firstChar == '0' ||
            firstChar == '1' ||
            firstChar == '2' ||
            firstChar == '3' ||
            firstChar == '4' ||
            firstChar == '5' ||
            firstChar == '6' ||
            firstChar == '7' ||
            firstChar == '8' ||
            firstChar == '9')
      {
         file = file.substring(1);
      }
      // Truncation happens before the '.' search, so an extension starting past the fifth
      // character is already gone.
      if (file.length() > 5)
      {
         file = file.substring(0, 5);
      }
      int cutIndex = file.lastIndexOf('.');
      if (cutIndex > -1)
      {
         file = file.substring(0, cutIndex);
      }
      cutIndex = file.indexOf('_');
      if (cutIndex > -1)
      {
         file = file.substring(0, cutIndex);
      }
      return file;
   }

   int screenWidth = 0;
   int screenHeight = 0;
   /**
    * Redraws the whole current room on every call. It reads the scroll, zoom, selection, m_time
    * and m_playedNotes state that input, editing and playback write. Size changes are handled
    * before any drawing.
    */
   public void Render(Canvas canvas)
   {
      screenWidth = m_panel.ScreenWidth;
      screenHeight = m_panel.ScreenHeight;

      if (screenWidth != screenWidth_old || screenHeight != screenHeight_old)
      {
         OnScreenChanged();
      }
      screenWidth_old = screenWidth;
      screenHeight_old = screenHeight;

      if (m_room == 1)
      {
         // Drawn height of one octave. Every octave-based offset below scales with it.
         int synth_Height = synth_octave.getHeight() / Zoom_PianoRoll;

         int Content_Width = 16 * 16;
         float X = 0;
         float Y = 0;
         // The line count is the 16-unit columns scrolled off to the left plus 256 per zoom step.
         // With PositionX −320 at zoom 1 that is 20 + 256 = 276 lines. The band loop and the
         // thick-line loop use a 32nd and a quarter of that count.
         X = -PositionX / 16 * Zoom_PianoRoll;

         int GridCount = (int)X + Zoom_PianoRoll * Content_Width;
         X = 0;

         canvas.drawColor(m_bg_color);

         int i = 0;
         float rowY = 0;
         // Row stripes are drawn only at zoom 1 and 2. Each of 9 groups shades the rows 2, 4, 7, 9
         // and 11 rows of 15 above its base (offsets 30, 60, 105, 135 and 165). These are the same
         // places in the group that get the a_ marker when highlighted. Groups entirely off screen
         // are skipped.
         if (Zoom_PianoRoll < 3)
         {
            for (int j = 0; j < 9; j++)
            {
               
               rowY = PositionY + screenHeight - (30 / Zoom_PianoRoll + synth_Height * j);
               float topRowY = PositionY + screenHeight - (165 / Zoom_PianoRoll + synth_Height * j);
               if (rowY >0 && topRowY <screenHeight)
               {
                  canvas.drawRect(Area_X, rowY, screenWidth, rowY + 15 / Zoom_PianoRoll, CommonPaints.Dark_Blue);

                  rowY = PositionY + screenHeight - (60 / Zoom_PianoRoll + synth_Height * j);
                  canvas.drawRect(Area_X, rowY, screenWidth, rowY + 15 / Zoom_PianoRoll, CommonPaints.Dark_Blue);

                  rowY = PositionY + screenHeight - (105 / Zoom_PianoRoll + synth_Height * j);
                  canvas.drawRect(Area_X, rowY, screenWidth, rowY + 15 / Zoom_PianoRoll, CommonPaints.Dark_Blue);

                  rowY = PositionY + screenHeight - (135 / Zoom_PianoRoll + synth_Height * j);
                  canvas.drawRect(Area_X, rowY, screenWidth, rowY + 15 / Zoom_PianoRoll, CommonPaints.Dark_Blue);

                  canvas.drawRect(Area_X, topRowY, screenWidth, topRowY + 15 / Zoom_PianoRoll, CommonPaints.Dark_Blue);
               }
            }
         }

         // Bar markers
         for (i = 0; i < GridCount / 32; i++)
         {
            // Tinted bands 256 units wide repeat every 512, so alternate 256-unit spans are
            // shaded.
            X = PositionX + (512 / Zoom_PianoRoll) * i;
            canvas.drawRect(X, 0, X + (256 / Zoom_PianoRoll), screenHeight, m_paint_grids_marker);
         }

         // Horizontal grids
         for (i = 0; i < 97; i++)
         {
            // The 97 lines bound rows 0 to 96, one every 15 / Zoom pixels up from the bottom.
            // Lines off screen are not drawn.
            Y = PositionY + screenHeight - i * 15 / Zoom_PianoRoll;
            if (Y > 0 && Y < screenHeight)
            {
               canvas.drawLine(PositionX, Y, screenWidth, Y, m_paint_grids);
            }
         }

         // Vertical grids
         for (i = 0; i < GridCount; i++)
         {
            // One line every 16 units here, and a brighter line every 64 units in the next loop.
            X = PositionX + i * 16 / Zoom_PianoRoll;
            canvas.drawLine(X, 0, X, screenHeight, m_paint_grids);
         }

         // Thick vertical grids
         for (i = 0; i < GridCount / 4; i++)
         {
            X = PositionX + (64 / Zoom_PianoRoll) * i;
            canvas.drawLine(X, 0, X, screenHeight, m_paint_grids2);
         }
         // The two synth_Height terms cancel, so this blacks out everything from one pixel below
         // the lowest row. The next rectangle blacks out everything above 8 octaves.
         Y = PositionY + screenHeight - synth_Height + synth_Height + 1;
         if (Y < screenHeight)
         {
            canvas.drawRect(0, Y, screenWidth, screenHeight, CommonPaints.BLACK);
         }

         Y = PositionY + screenHeight - synth_Height -synth_Height * 7;
         if (Y > 0)
         {
            canvas.drawRect(0, 0, screenWidth, Y, CommonPaints.BLACK);
         }

         // While playing, the highlighted keys are rebuilt every frame from the notes under the
         // playhead. When idle, they are rebuilt after the keyboard is drawn from the selected
         // notes.
         if (m_isPlaying)
         {
            m_playedNotes.clear();
         }
         // notes
         for (Note note : m_notes)
         {
            // A note's row top is pitch × 15 / Zoom pixels above the bottom, and its x is Start /
            // Zoom from PositionX. Each note is a body rectangle plus a lighter top band.
            Y = screenHeight - note.Note * 15 / Zoom_PianoRoll + PositionY;
            float endX = (note.Start + note.Length) / Zoom_PianoRoll;
            float startX = PositionX + note.Start / Zoom_PianoRoll;
            if ((endX - startX) < 1)
            {
               endX = endX + 1;
            }

            // Selected notes use the highlight colour. Otherwise the last selected note, matched
            // by ID, gets its own colour.
            if (note._selected)
            {
               canvas.drawRect(startX, Y + 1, PositionX + endX, Y + 14 / Zoom_PianoRoll, m_paint_note_selected);
               canvas.drawRect(startX, Y + 1, PositionX + endX, Y + 6 / Zoom_PianoRoll, m_paint_shine);
            }
            else
            {
               if (note.ID == LastSelectedNote)
               {
                  canvas.drawRect(startX, Y + 1, PositionX + endX, Y + 14 / Zoom_PianoRoll, m_paint_note_lastSelected);
                  canvas.drawRect(startX, Y + 1, PositionX + endX, Y + 6 / Zoom_PianoRoll, m_paint_shine);
               }
               else
               {
                  canvas.drawRect(startX, Y + 1, PositionX + endX, Y + 14 / Zoom_PianoRoll, m_paint_note);
                  canvas.drawRect(startX, Y + 1, PositionX + endX, Y + 6 / Zoom_PianoRoll, m_paint_shine);
               }
            }
            if (m_isPlaying)
            {
               // Playhead in piano units: m_time is scaled by 4 / Tempo and by a further 4,
               // because one track unit is four piano units, then offset by the loop start. A note
               // sounds while Start ≤ playhead < Start + Length, and each pitch is listed once.
               float playheadPos = m_time * (4 / SoundTracker.Tempo) * 4 + Starter_position;
               boolean s = (playheadPos >= note.Start) && (playheadPos < note.Start + note.Length);
               if (s && !m_playedNotes.contains(note.Note))
               {
                  m_playedNotes.add(note.Note);
               }
            }
         }

         // Selector x values are piano units and y values are offsets from PositionY, so both are
         // mapped back to the screen here. Negative x is pulled to -1 before drawing.
         if (SelectorRenderable)
         {
            if (SelectorX < 0) SelectorX = -1;
            if (SelectorX2 < 0) SelectorX2 = -1;
            canvas.drawRect(SelectorX / Zoom_PianoRoll + PositionX, SelectorY + PositionY, SelectorX2 / Zoom_PianoRoll + PositionX, SelectorY2 + PositionY, m_paint_selector);


            canvas.drawRect(SelectorX / Zoom_PianoRoll + PositionX, SelectorY + PositionY, SelectorX2 / Zoom_PianoRoll + PositionX, SelectorY2 + PositionY, m_paint_selectorSolid);
         }

         // The playhead x is the piano-unit position above divided by Zoom, plus PositionX. The
         // pointer bitmap is centred on it.
         canvas.drawLine(PositionX + m_time * (4 / SoundTracker.Tempo) * 4 / Zoom_PianoRoll + Starter_position / Zoom_PianoRoll, 0, PositionX + m_time * (4 / SoundTracker.Tempo) * 4 / Zoom_PianoRoll + Starter_position / Zoom_PianoRoll, screenHeight, m_paint_timeLine);
         canvas.drawBitmap(m_timeLinePointer, PositionX + m_time * (4 / SoundTracker.Tempo) * 4 / Zoom_PianoRoll + Starter_position / Zoom_PianoRoll - m_timeLinePointer.getWidth() / 2, 30, null);

         // When both markers are set, the caps and a red tint span the loop. The ends are clamped
         // to the screen, so the caps stay visible when the loop runs off screen.
         if (Starter_position != -1 && Ender_position != -1)
         {
            float startPositon = PositionX + Starter_position / Zoom_PianoRoll;
            float endPositon = PositionX + Ender_position / Zoom_PianoRoll;
            if (startPositon < 0)
            {
               startPositon = 0;
            }
            if (endPositon > screenWidth)
            {
               endPositon = screenWidth;
            }
            canvas.drawBitmap(m_starter, startPositon, 30, null);
            canvas.drawBitmap(m_ender, endPositon - m_ender.getWidth(), 30, null);
            canvas.drawRect(startPositon, 0, endPositon, screenHeight, CommonPaints.RED_SHINE);
         }


         // draw synth
         canvas.drawRect(0, 0, Area_X, screenHeight, CommonPaints.GRAY);
         for (i = 0; i < 8; i++)
         {
            // The scaled key and marker bitmaps are rebuilt only when the zoom differs from the
            // last build. oldZoomPiano starts at -1, so the first frame builds them. The test sits
            // inside the loop but fires at most once per frame.
            if (oldZoomPiano != Zoom_PianoRoll)
            {
               m_scaled_piano = Bitmap.createScaledBitmap(synth_octave, synth_octave.getWidth(), synth_octave.getHeight() / Zoom_PianoRoll, true);
               m_scaled_octave_marker_a_ = Bitmap.createScaledBitmap(m_octave_marker_a_, m_octave_marker_a_.getWidth(), m_octave_marker_a_.getHeight() / Zoom_PianoRoll, true);
               m_scaled_octave_marker_b = Bitmap.createScaledBitmap(m_octave_marker_b, m_octave_marker_b.getWidth(), m_octave_marker_b.getHeight() / Zoom_PianoRoll, true);
               m_scaled_octave_marker_c = Bitmap.createScaledBitmap(m_octave_marker_c, m_octave_marker_c.getWidth(), m_octave_marker_c.getHeight() / Zoom_PianoRoll, true);
               m_scaled_octave_marker_d = Bitmap.createScaledBitmap(m_octave_marker_d, m_octave_marker_d.getWidth(), m_octave_marker_d.getHeight() / Zoom_PianoRoll, true);
               oldZoomPiano = Zoom_PianoRoll;
            }
            // Octave i is drawn i heights above the lowest one, at x 40, and only when part of it
            // is on screen.
            float sY = PositionY + screenHeight - synth_Height - synth_Height * i;
            if (sY < screenHeight && synth_Height + sY > 0)
            {
               canvas.drawBitmap(m_scaled_piano, 40, sY, null);
            }
         }
         // When idle, the distinct pitches of the selected notes are highlighted instead of the
         // pitches being played.
         if (!m_isPlaying)
         {
            m_playedNotes.clear();
            for (Note note : m_notes)
            {
               if (note._selected)
               {
                  if (!m_playedNotes.contains(note.Note))
                  {
                     m_playedNotes.add(note.Note);
                  }
               }
            }
         }
         if (m_playedNotes.size() > 0)
         {
            // Each highlighted pitch gets a row tint and a marker image chosen by its place, 1 to
            // 12, in groups 0 to 7, so pitches 1 to 96 are covered. The upward shift of 1 to 9
            // pixels, divided by Zoom, differs from case to case.
            for (int pressedNote : m_playedNotes)
            {
               canvas.drawRect(Area_X, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll, screenWidth, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll + 15 / Zoom_PianoRoll, CommonPaints.BLUE_SHINE);
               for (i = 0; i < 8; i++)
               {
                  if (pressedNote == 1 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_c, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 8 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 2 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 3 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 3 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_d, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 8 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 4 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 3 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 5 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_b, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 2 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 6 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_c, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 8 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 7 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 3 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 8 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_d, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 9 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 9 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 3 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 10 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_d, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 8 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 11 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_a_, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 3 / Zoom_PianoRoll, null);
                  }
                  else if (pressedNote == 12 + (i * 12))
                  {
                     canvas.drawBitmap(m_scaled_octave_marker_b, 40, PositionY + screenHeight - pressedNote * 15 / Zoom_PianoRoll - 1 / Zoom_PianoRoll, null);
                  }
               }
            }
         }

         // m_referenceHolder must be set before room 1 renders, as LoadPianoRollRoom does. Without
         // sound data, or with a Type other than 1, octaves are labelled C1 to C8. With Type 1,
         // wave r is labelled in the row of pitch r + 1, the pitch whose sound slot holds that
         // wave. The first missing wave ends Render for this frame.
         if (m_referenceHolder.RefTrack.soundData == null || m_referenceHolder.RefTrack.soundData.Type != 1)
         {
            // draw "C" marks
            for (int j = 0; j < 8; j++)
            {
               // Sets the text size on a paint shared through Common, so other users of
               // PaintBlack_size16 see the last size set here.
               Common.PaintBlack_size16.setTextSize(16 / Zoom_PianoRoll);
               canvas.drawText("C" + (j + 1), 78, PositionY + screenHeight - synth_Height * j - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
            }
         }
         else
         {
            Common.PaintBlack_size16.setTextSize(8 / Zoom_PianoRoll);
            Common.PaintWhite_size16.setTextSize(8 / Zoom_PianoRoll);
            for (int j = 0; j < 9; j++)
            {
               SoundFile s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 0);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 0) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 1);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight - (j * 12 + 1) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 2);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 2) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 3);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight - (j * 12 + 3) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 4);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 4) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 5);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 5) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 6);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight - (j * 12 + 6) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 7);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 7) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 8);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight - (j * 12 + 8) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 9);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 9) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);

               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 10);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 50, PositionY + screenHeight - (j * 12 + 10) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintWhite_size16);
               
               s = m_referenceHolder.RefTrack.GetOctaveWave(j * 12 + 11);
               if (s == null) return;
               canvas.drawText(GetNoteFileName(s.getName()), 76, PositionY + screenHeight - (j * 12 + 11) * 15 / Zoom_PianoRoll - 6 / Zoom_PianoRoll, Common.PaintBlack_size16);
            }
         }
      }
      else if (m_room == 2)
      {
         // Stored in the track_Height field because the track move methods read it, so it follows
         // the zoom of the last frame drawn.
         track_Height = track_station.getHeight() / Zoom_TrackRoll;
         float X = 0;
         float Y = 0;

         // close tracks
         for (int u = 0; u < 16; u++)
         {
            if (!m_track[u].Enable)
            {
               Y = TrackPositionY + (screenHeight - track_Height - track_Height * u);
               if (Y + track_Height > 0 && Y < screenHeight)
               {
                  canvas.drawRect(0, Y, screenWidth, Y + track_Height, m_paint_gray);
               }
            }
         }

         int Content_Width = 16 * 16;
         // Same line count as in the piano roll. Here a 64-unit line marks a bar and the tinted
         // bands span 256 units every 512. Both are skipped left of Area_X.
         X = -TrackPositionX / 16 * Zoom_TrackRoll;

         int GridCount = (int)X + Zoom_TrackRoll * Content_Width;

         for (int i = 0; i < 16; i++)
         {
            Y = TrackPositionY + screenHeight - track_Height * i;
            if (Y > 0 && Y < screenHeight)
            {
               canvas.drawLine(TrackPositionX, Y, screenWidth, Y, m_paint_grids);
            }
         }
         for (int i = 0; i < GridCount / 4; i++)
         {
            X = TrackPositionX + (64 / Zoom_TrackRoll) * i;
            if (X > Area_X)
            {
               canvas.drawLine(X, 0, X, screenHeight, m_paint_grids2);
            }
         }
         for (int i = 0; i < GridCount / 32; i++)
         {
            X = TrackPositionX + (512 / Zoom_TrackRoll) * i;
            float X2 = TrackPositionX + (512 / Zoom_TrackRoll) * i + (256 / Zoom_TrackRoll);
            if (X2 > Area_X)
            {
               canvas.drawRect(X, 0, X2, screenHeight, CommonPaints.BLACK_SHINE);
            }
         }

         // Blacks out everything below track 0 and above track 15.
         canvas.drawRect(0, TrackPositionY + screenHeight - track_Height + (track_Height) + 1, screenWidth, screenHeight, CommonPaints.BLACK);
         canvas.drawRect(0, 0, screenWidth, TrackPositionY + screenHeight - track_Height - track_Height * (15), CommonPaints.BLACK);

         // draw referenes
         int rSize = Track.m_references.size();
         // Note patterns are ref.Width units wide. Audio patterns (PatternType 1) are ref.Width /
         // (Tempo / 10) units wide. Both are rounded up to a multiple of 64 and drawn at least 2
         // px wide. With a Tempo of 120, an audio Width of 1000 gives 83.3, which pads to 128.
         for (int r = 0; r < rSize; r++)
         {
            Reference ref = Track.m_references.get(r);
            Y = TrackPositionY + (screenHeight - track_Height - track_Height * ref.RefTrack.TrackPosition);
            float refX = (TrackPositionX + ref.Start / Zoom_TrackRoll);
            float widthDivisor = 1.0f;
            if (ref.RefPattern.PatternType == 1)
            {
               widthDivisor = SoundTracker.Tempo / 10f;
            }
            X = ref.Width / widthDivisor;
            X = AutoPaduOutPatterns(X) / Zoom_TrackRoll;
            if (X < 2) X = 2;
            float Y2 = (64 / Zoom_TrackRoll) + Y;
            X += refX;
            // A block is skipped when it is entirely left of Area_X, right of Area_X2, below the
            // screen or above Area_Y.
            if (X > Area_X && refX < Area_X2 && Y < screenHeight && Y2 > Area_Y)
            {
               // Every reference to a pattern shares the pattern's Paint. The per-reference
               // ColorAlpha is therefore applied only for this draw, and the alpha and colour are
               // restored afterwards. A ColorAlpha of -1 means no override.
               Paint patternPaint = ref.RefPattern.PaintColor;
               int alphaOriginal = patternPaint.getAlpha();
               int originalColor = ref.RefPattern.PaintColor.getColor();
               if (ref.ColorAlpha != -1)
               {
                  patternPaint.setAlpha(ref.ColorAlpha);
               }
               if (ref.Selected)
               {
                  canvas.drawRect(refX, Y, X, (64 / Zoom_TrackRoll) + Y, m_paint_note_selected);
               }
               else
               {
                  // draw ref
                  canvas.drawRect(refX, Y, X, (64 / Zoom_TrackRoll) + Y, patternPaint);
                  canvas.drawRect(refX, Y, X, (32 / Zoom_TrackRoll) + Y, m_paint_shine);
                  if (ref.ID == LastSelectedReference)
                  {
                     canvas.drawRect(refX, Y, X, (64 / Zoom_TrackRoll) + Y, m_paint_shine);
                  }
               }
               patternPaint.setAlpha(alphaOriginal);
               patternPaint.setColor(originalColor);

               if (Zoom_TrackRoll < 2)
               {
                  // draw audio info
                  if (ref.RefPattern.PatternType == 1)
                  {
                     if (ref.RefPattern.m_audio_osc != null)
                     {
                        int j = 0;
                        // Draws one vertical line per pixel, stepping through m_audio_osc by
                        // (Tempo / 10) × Zoom entries per pixel, with half of each value above and
                        // below the block's centre. Reversed patterns are drawn right to left from
                        // the padded end.
                        for (float i = 0; !(i >= ref.RefPattern.m_audio_osc.length); i += (SoundTracker.Tempo / 10f) * Zoom_TrackRoll, j++)
                        {
                           if (ref.RefPattern.Reversed)
                           {
                              int wave = ref.RefPattern.m_audio_osc[(int)i] / 2 / Zoom_TrackRoll;
                              float lineX;
                              if (Zoom_TrackRoll == 1)
                              {
                                 lineX = AutoPaduOutPatterns(ref.Width / (SoundTracker.Tempo / 10f)) + refX - j;
                              }
                              else
                              {
                                 lineX = AutoPaduOutPatterns(ref.Width / (SoundTracker.Tempo / 10f)) + refX - ref.Width / 2 - j;
                              }
                              canvas.drawLine(lineX, (32 / Zoom_TrackRoll) + Y + wave, lineX, (32 / Zoom_TrackRoll) + Y - wave, m_paint_shine);
                           }
                           else
                           {
                              int wave = ref.RefPattern.m_audio_osc[(int)i] / 2 / Zoom_TrackRoll;
                              canvas.drawLine(refX + j, (32 / Zoom_TrackRoll) + Y + wave, refX + j, (32 / Zoom_TrackRoll) + Y - wave, m_paint_shine);
                           }
                        }
                     }
                  }
               }

               // At zoom 1, each note inside the reference becomes a line. Piano units are divided
               // by 4, the end is clipped to the reference width, and pitch maps to 62 − pitch /
               // 1.6 pixels below the row top, so pitch 1 sits at 61.4 and pitch 96 at 2.
               if (Zoom_TrackRoll == 1)
               {
                  // draw synth info
                  int nSize = ref.RefPattern.m_notes.size();
                  for (int n = 0; n < nSize; n++)
                  {
                     Note note = ref.RefPattern.m_notes.get(n);
                     // Compares piano units with the track-unit width multiplied by 4.
                     if (note.Start < ref.Width * 4)
                     {
                        int noteEndX = (note.Start + note.Length) / 4 / Zoom_TrackRoll;
                        if (noteEndX > ref.Width / Zoom_TrackRoll)
                        {
                           noteEndX = ref.Width / Zoom_TrackRoll;
                        }
                        float notePos = Y + 62 - note.Note / 1.6f / Zoom_TrackRoll;
                        canvas.drawLine(refX + note.Start / 4 / Zoom_TrackRoll, notePos, refX + noteEndX, notePos, m_paint_note_selected);
                     }
                  }
               }

               // Labels at zoom 1 and 2. Audio patterns first show whether audio is loaded, then
               // the pattern name is drawn at a size scaled by zoom.
               if (Zoom_TrackRoll < 3)
               {
                  if (ref.RefPattern.PatternType == 1)
                  {
                     if (ref.RefPattern.m_audio_osc != null)
                     {
                        canvas.drawText("Audio", refX + 5, (18 / Zoom_TrackRoll) + Y + 35 / Zoom_TrackRoll, m_paint_reference_text);
                     }
                     else
                     {
                        canvas.drawText("Audio (Emty)", refX + 5, (18 / Zoom_TrackRoll) + Y + 35 / Zoom_TrackRoll, m_paint_reference_text);
                     }
                  }   
                  m_paint_reference_text.setTextSize(10 / Zoom_TrackRoll);
                  canvas.drawText(ref.RefPattern.Name, refX + 5, (18 / Zoom_TrackRoll) + Y, m_paint_reference_text);
               }
            }
         }

         // The track playhead uses m_time × 4 / Tempo without the piano roll's extra factor of 4.
         canvas.drawLine(TrackPositionX + m_time * (4 / SoundTracker.Tempo) / Zoom_TrackRoll + Starter_position / Zoom_TrackRoll, 0, TrackPositionX + m_time * (4 / SoundTracker.Tempo) / Zoom_TrackRoll + Starter_position / Zoom_TrackRoll, screenHeight, m_paint_timeLine);
         canvas.drawBitmap(m_timeLinePointer, TrackPositionX + m_time * (4 / SoundTracker.Tempo) / Zoom_TrackRoll + Starter_position / Zoom_TrackRoll - m_timeLinePointer.getWidth() / 2, 30, null);

         if (Starter_position != -1 && Ender_position != -1)
         {
            float startPositon = TrackPositionX + Starter_position / Zoom_TrackRoll;
            float endPositon = TrackPositionX + Ender_position / Zoom_TrackRoll;
            if (startPositon < 0)
            {
               startPositon = 0;
            }
            if (endPositon > screenWidth)
            {
               endPositon = screenWidth;
            }
            canvas.drawBitmap(m_starter, startPositon, 30, null);
            canvas.drawBitmap(m_ender, endPositon - m_ender.getWidth(), 30, null);
            canvas.drawRect(startPositon, 0, endPositon, screenHeight, CommonPaints.RED_SHINE);
         }


         if (SelectorRenderable)
         {
            // Negative selector x is pulled to 0 here, where the piano room uses -1.
            if (SelectorX < 0) SelectorX = 0;
            if (SelectorX2 < 0) SelectorX2 = 0;

            Y = (float)SelectorY + TrackPositionY;
            float Y2 = (float)SelectorY2 + TrackPositionY;

            canvas.drawRect(SelectorX / Zoom_TrackRoll + TrackPositionX, Y, SelectorX2 / Zoom_TrackRoll + TrackPositionX, Y2, m_paint_selector);


            canvas.drawRect(SelectorX / Zoom_TrackRoll + TrackPositionX, Y, SelectorX2 / Zoom_TrackRoll + TrackPositionX, Y2, m_paint_selectorSolid);
         }


         // draw tracks
         canvas.drawRect(0, 0, Area_X, screenHeight, CommonPaints.GRAY);
         // Row i is labelled Track 16 − i. The instrument text skips its first character and is
         // cut to 11 characters plus "~" when longer than 14. The FX line shows FXModuleID + 1.
         for (int i = 0; i < 16; i++)
         {
            Y = TrackPositionY + screenHeight - track_Height - track_Height * i;
            // As with the piano keys, the scaled track bitmap is rebuilt only when the zoom
            // changes.
            if (oldZoomTrack != Zoom_TrackRoll)
            {
               m_scaled_track = Bitmap.createScaledBitmap(track_station, track_station.getWidth(), track_station.getHeight() / Zoom_TrackRoll, true);
               oldZoomTrack = Zoom_TrackRoll;
            }
            if (Y + track_Height > 0 && Y < screenHeight)
            {
               canvas.drawBitmap(m_scaled_track, 40, Y, null);
               canvas.drawText("Track " + String.valueOf(16 - i), 50, Y + 18, m_paint_track_text);
               if (Zoom_TrackRoll < 3)
               {
                  if (m_track[i].Instrument != null && m_track[i].Instrument.length() > 1)
                  {
                     String txt = m_track[i].Instrument.substring(1);
                     if (txt.length() > 14)
                     {
                        txt = txt.substring(0, 11) + "~";
                     }
                     canvas.drawText(txt, 50, Y + 24, CommonPaints.TextSmallMono);
                  }
                  canvas.drawText("FX: " + String.valueOf(m_track[i].FXModuleID + 1), 50, Y + 30, CommonPaints.TextSmallMono);
               }
            }
            // Buttons are repositioned every frame at zoom 1, the only zoom at which
            // MouseInput_down and MouseInput_up test them.
            if (Zoom_TrackRoll == 1)
            {
               m_button_track_add[i].X = 50;
               m_button_track_add[i].Y = Y + 38;
               Button.drawCanvasButton(m_button_track_add[i], canvas);
            }
         }
      }
      else if (m_room == 3)
      {
         // Each of the 16 strips is one panel width further right, shifted by m_mixer_position.
         // posY is the vertically centred top less 20, and each control adds its own fixed offset
         // to it. Controls are repositioned every frame, so their hit tests follow the scroll.
         int mix_width = m_mix_panel[0].getWidth();
         float posY = screenHeight / 2 - m_mix_panel[0].getHeight() / 2 - 20;
         for (int i = 0; i < 16; i++)
         {
            // draw mix panel
            canvas.drawBitmap(m_mix_panel[i], 45 + mix_width * i + m_mixer_position, 35 + posY, null);

            // draw on/of button
            m_button_light[i].X = 154 + mix_width * i + m_mixer_position;
            m_button_light[i].Y = 28 + posY;
            Button.drawCanvasButton(m_button_light[i], canvas);

            // pan slider
            m_slider_pan[i].X = 49 + mix_width * i + m_mixer_position;
            m_slider_pan[i].Y = 50 + posY;
            Slider.drawCanvasSlider(m_slider_pan[i], canvas);

            // vol slider
            m_slider_volyme[i].X = 51 + mix_width * i + m_mixer_position;
            m_slider_volyme[i].Y = 85 + posY;
            Slider.drawCanvasSlider(m_slider_volyme[i], canvas);

            canvas.drawText("CHANNEL " + (i + 1), 127 + mix_width * i + m_mixer_position, 70 + posY, m_paint_mixer_text);
            // VOL comes from GetVolymeWidthOffset rather than from Volyme. PAN is Pan × 100,
            // rounded.
            canvas.drawText("VOL: " + Math.round(m_FXModules[i].GetVolymeWidthOffset() * 100) + "%", 127 + mix_width * i + m_mixer_position, 80 + posY, m_paint_mixer_text);
            canvas.drawText("PAN: " + Math.round(m_FXModules[i].Pan * 100) + "%", 127 + mix_width * i + m_mixer_position, 90 + posY, m_paint_mixer_text);

            // buttons fx
            for (int j = 0; j < 4; j++)
            {
               m_button_fx[i][j].X = 121 + mix_width * i + m_mixer_position;
               m_button_fx[i][j].Y = 110 + (m_button_fx[i][j].Height + 2) * j + posY;
               // Each effect button shows its slot's effect name, or no text when the slot is
               // empty.
               if (m_FXModules[i].Effects[j].RefEffectName != null)
               {
                  m_button_fx[i][j].Text = m_FXModules[i].Effects[j].RefEffectName;
               }
               else
               {
                  m_button_fx[i][j].Text = null;
               }
               Button.drawCanvasButton(m_button_fx[i][j], canvas);
            }
         }
      }




   }

   /**
    * Edges of the editing area in screen pixels. AddNote, AddReference and the hit tests reject
    * points left of Area_X, above Area_Y or right of Area_X2. Area_X2 and Area_Y2 start at 0.
    */
   public float Area_X = 99;
   public float Area_Y = 33;
   public float Area_X2 = 0;
   public float Area_Y2 = 0;

   /**
    * Zoom levels are 1, 2 or 4 through the zoom methods. Screen distance is content units divided
    * by zoom, so a higher value shows more content.
    */
   public int Zoom_TrackRoll = 1;
   /**
    * Scroll offsets in screen pixels, added to every drawn x and y of the piano roll.
    * TrackPositionX and TrackPositionY do the same for the track roll.
    */
   public int PositionX = 0;
   public int PositionY = 0;
   public int Zoom_PianoRoll = 1;
   public int TrackPositionX = 0;
   public int TrackPositionY = 0;
   /**
    * Piano-roll snap grid, cycling 2 to 64. SnapLevel_forTracks is the track-roll grid, cycling 16
    * to 64.
    */
   public int SnapLevel = 16;
   public int SnapLevel_forTracks = 16;

   private final int m_grind_space = 16;

   /**
    * Key bitmap scaled for oldZoomPiano. The cache is rebuilt when Zoom_PianoRoll no longer
    * matches.
    */
   Bitmap m_scaled_piano = null;
   int oldZoomPiano = -1;

   private Bitmap synth_octave = null;
   private Bitmap track_station = null;

   /**
    * Plays all tracks or one reference, renders a reference to a file and reports the position
    * that the play thread polls. Its isGenerating flag blocks mixer input.
    */
   public SoundTracker m_soundTracker = new SoundTracker();
   /**
    * Indexed 0 to 15 by track or channel and filled by InitializeMixerButtons.
    */
   Button[] m_button_track_add = new Button[16];
   public Track[] m_track = new Track[16];
   public Button[] m_button_light = new Button[16];
   public Slider[] m_slider_volyme = new Slider[16];
   public Slider[] m_slider_pan = new Slider[16];

   Button[][] m_button_fx = new Button[16][4];

   public FXModule[] m_FXModules = new FXModule[16];

   /**
    * Horizontal scroll of the mixer strip in pixels, kept between -2300 and 50 by MouseInput_move.
    * m_mixer_mouse_start_x holds the pointer x at the last move.
    */
   float m_mixer_position = 0;
   int m_mixer_mouse_start_x = 0;
   boolean m_mixer_moving = false;
   Bitmap[] m_mix_panel = new Bitmap[16];

   Bitmap m_timeLinePointer = null;

   /**
    * SelectorEnable marks a box drag in progress, and SelectorRenderable decides whether the box
    * is drawn. Its x values are content units of the current room, and its y values are screen y
    * minus that room's vertical scroll.
    */
   public boolean SelectorEnable = false;
   public boolean SelectorRenderable = false;
   public int SelectorX = 0;
   public int SelectorY = 0;
   public int SelectorX2 = 0;
   public int SelectorY2 = 0;

   /**
    * These are IDs rather than list indices. Render compares them with Note.ID and Reference.ID.
    */
   public int LastSelectedNote = 0;
   public int LastSelectedReference = 0;

   /**
    * Notes of the pattern open in the piano roll, kept ordered by SortNotes. While the room is
    * open, the pattern's own list is empty.
    */
   public ArrayList<Note> m_notes = new ArrayList<Note>();

   public FormTrackSettings m_frmTrackSettings = null;
   public FormExportSong m_frmExportSong = null;
   public FormOpenSong m_frmOpenSong = null;
   private Application.Panel m_panel = null;

   public FormNoteSettings m_frmNoteSettings = null;
   public FormChooseEffect m_frmChooseEffect = null;
   public FormChangeEffect m_frmChangeEffect = null;
   public FormEffectPanel m_frmEffectPanel = null;
   public FormAudioSettings m_frmAudioSettings = null;
   public FormRecording m_frmRecording = null;

   public NoticeQuestion m_noticeQuestion = null;
   public VirtualKeyboard m_virtualKeyboard = null;




   Bitmap m_starter = null;
   Bitmap m_ender = null;

   /**
    * Loop markers saved for whichever room is not active. The SwitchMarkerTo methods exchange them
    * with Starter_position and Ender_position.
    */
   private int _track_starter = -1;
   private int _track_ender = -1;
   private int _piano_starter = -1;
   private int _piano_ender = -1;

   /**
    * Active loop in the current room's units. -1 means unset, and the two are cleared together.
    */
   public int Starter_position = -1;
   public int Ender_position = -1;
   public boolean Ender_moving = false;
   public boolean Starter_moving = false;
   /**
    * Distinct pitches highlighted on the keyboard, rebuilt on every piano-roll frame.
    */
   ArrayList<Integer> m_playedNotes = new ArrayList<Integer>();
   private Bitmap m_octave_marker_a_ = null;
   private Bitmap m_octave_marker_b = null;
   private Bitmap m_octave_marker_c = null;
   private Bitmap m_octave_marker_d = null;
   private Bitmap m_scaled_octave_marker_a_ = null;
   private Bitmap m_scaled_octave_marker_b = null;
   private Bitmap m_scaled_octave_marker_c = null;
   private Bitmap m_scaled_octave_marker_d = null;


   Bitmap m_scaled_track = null;
   int oldZoomTrack = -1;

   public int track_Height = 0;


   /**
    * Reference whose pattern is open in the piano roll. AddNote, PlaySound and the note edits use
    * its track and pattern.
    */
   public Reference m_referenceHolder = null;
   /**
    * Tracker position divided by 512. The play thread writes it and StaticStop resets it to 0.
    */
   private int m_time = 0;
   boolean m_isPlaying = false;
   private StringBuilder ret = new StringBuilder();

   Bitmap image_edit;
   Bitmap image_edit_pressed;
   Bitmap image_edit_dissable;

   /**
    * Formats the playhead as bar:beat:step in track units (64 per bar, 16 per beat, 4 per step),
    * each counted from 1. A position of 150 gives 2, 1 and 1, so the text is 003:02:02. The result
    * is cut to 9 characters, so a four-digit bar count drops the step's last digit.
    */
   public String GetTime()
   {
      int[] time = new int[3];

      time[0] = (int)(m_time * (4 / SoundTracker.Tempo) + Starter_position) / 64;
      time[1] = (int)(m_time * (4 / SoundTracker.Tempo) - time[0] * 64 + Starter_position) / 16;
      time[2] = (int)(m_time * (4 / SoundTracker.Tempo) - time[0] * 64 - time[1] * 16 + Starter_position) / 4;

      time[0]++;
      time[1]++;
      time[2]++;


      ret = new StringBuilder();
      ret.append(PadLeft("0000", time[0] + ":"));
      ret.append(PadLeft("000", time[1] + ":"));
      ret.append(PadLeft("00", time[2] + ""));
      String text = ret.toString();
      if (text.length() > 9)
      {
         text = text.substring(0, 9);
      }
      return text;
   }
   /**
    * Left-pads value with the first characters of padding up to that string's length. For
    * example, ("000", "3:") gives "03:". A value already that long is returned unchanged.
    */
   public String PadLeft(String padding, String value)
   {
      int padCount = padding.length() - value.length();
      if (padCount < 1) return value;
      return padding.substring(0, padCount) + value;
   }

   /**
    * Saves the track-roll loop and restores the piano roll's loop. Calls must alternate with
    * SwitchMarkerToTrackRoll, because calling the same one twice overwrites the saved pair with
    * the other room's markers. Drags are cancelled so none carries across the switch.
    */
   public void SwitchMarkerToPianoRoll()
   {
      _track_starter = Starter_position;
      _track_ender = Ender_position;

      Starter_position = _piano_starter;
      Ender_position = _piano_ender;

      Starter_moving = false;
      Ender_moving = false;
   }

   public void SwitchMarkerToTrackRoll()
   {
      _piano_starter = Starter_position;
      _piano_ender = Ender_position;

      Starter_position = _track_starter;
      Ender_position = _track_ender;

      Starter_moving = false;
      Ender_moving = false;
   }

   /**
    * Opens a reference's pattern in the piano roll: it switches markers, moves the pattern's notes
    * into m_notes and, for an enabled track with sound data, loads sounds. Type 1 fills slot i
    * with wave i − 1 for i from 1 to 95, which PlaySound reaches by pitch. Other types fill 8
    * octave slots and synthesise any that are missing.
    */
   public void LoadPianoRollRoom(Reference openReference)
   {
      SwitchMarkerToPianoRoll();
      m_room = 1;
      m_referenceHolder = openReference;

      // move patterns notes to piano roll notes (from pattern)
      m_notes.clear();
      // The notes are moved rather than copied, so they exist only in m_notes until
      // SavePianoRollRoomContents copies them back.
      m_notes.addAll(openReference.RefPattern.m_notes);

      openReference.RefPattern.m_notes.clear();

      // load sounds
      if (openReference.RefTrack.soundData != null && openReference.RefTrack.Enable)
      {
         // load voices
         if (openReference.RefTrack.soundData.Type == 1)
         {
            for (int i = 1; i < 96; i++)
            {
               SoundFile sound = openReference.RefTrack.GetOctaveWave(i - 1);
               if (sound != null)
               {
                  SoundManager.AddSound(i, sound.FileAddress);
               }
            }
         }
         else
         {
            // One slot per octave, 0..7. A missing octave is filled by resampling the last found
            // sound by a factor that doubles at every gap and starts again at each found sound.
            // After a sound at 0, gaps at 1 and 2 use factors 2 and 4.
            SoundFile lastWorkedSound = null;
            int addedPadStep = 1;
            for (int i = 0; i < 8; i++)
            {
               // fill realy sounds
               SoundFile sound = openReference.RefTrack.GetOctaveWave(i);
               if (sound != null)
               {
                  SoundManager.AddSound(i, openReference.RefTrack.GetOctaveWave(i).FileAddress);
                  lastWorkedSound = sound;
                  addedPadStep = 1;
               }
               // fill paddings
               else
               {
                  try
                  {
                     SoundInfo paddedSound = new SoundInfo();
                     addedPadStep *= 2;
                     paddedSound.SetSound(lastWorkedSound, addedPadStep, -1, false);

                     // Left and right samples alternate. interleaved.length / 2 is the frame count for
                     // the 2-channel, 16-bit, 44100 Hz file.
                     int[] interleaved = new int[paddedSound.SoundDataShort_left.length * 2];
                     int k = 0;
                     for (int j = 0; j < paddedSound.SoundDataShort_left.length; j++)
                     {
                        interleaved[k++] = paddedSound.SoundDataShort_left[j];
                        interleaved[k++] = paddedSound.SoundDataShort_right[j];
                     }
                     // Each padded octave is written to its own temp file, named by octave index,
                     // and loaded into that slot. A failure is logged and leaves that slot
                     // unloaded.
                     String addedPadFile = FolderHandler.StartupPath + ".temp/synth_padding_" + i;
                     Log.d("aef", "Sam: add Pad sound: " + addedPadFile);
                     WaveFormat wav = new WaveFormat(addedPadFile);
                     wav.CreateWaveFile(2, 16, 44100, interleaved.length / 2);
                     wav.Write(interleaved, 0, interleaved.length);
                     wav.Close();
                     SoundManager.AddSound(i, addedPadFile);
                  }
                  catch (Exception e)
                  {
                     e.printStackTrace();
                  }
               }
            }
         }
      }
   }

   /**
    * Writes m_notes back into the open pattern and resizes it as (last used unit / 256 + 1) × 64
    * track units, where the last used unit is Start + Length − 1. Notes ending at 300 give 299 /
    * 256 + 1 = 2, so Width 128, and an empty pattern gets 64. Every reference to the pattern takes
    * the new width, then the room's sounds are cleared.
    */
   public void SavePianoRollRoomContents()
   {
      if (m_referenceHolder == null || m_referenceHolder.RefPattern == null || m_referenceHolder.RefPattern.m_notes == null) return;
      m_referenceHolder.RefPattern.m_notes.clear();
      m_referenceHolder.RefPattern.m_notes.addAll(m_notes);
      int lastUnit = 0;
      int highest = 0;
      for (Note note : m_notes)
      {
         lastUnit = note.Start + note.Length - 1;
         if (lastUnit > highest)
         {
            highest = note.Start + note.Length - 1;
         }
      }
      m_referenceHolder.Width = (highest / 256 + 1) * 64;
      m_referenceHolder.RefPattern.OriginalWidth = m_referenceHolder.Width;

      for (Reference reference : Track.m_references)
      {
         if (reference.RefPattern.equals(m_referenceHolder.RefPattern))
         {
            reference.Width = m_referenceHolder.RefPattern.OriginalWidth;
         }
      }
      PrepearePianoRollRoomContents();
      SoundManager.ClearAllSound();
   }


   /**
    * Same sizing but from the end unit Start + Length, stored in _prepeareWidth. StaticPlay calls
    * it before playing a piano-roll pattern. A note ending at 256 gives 256 / 256 + 1 = 2, so the
    * width is 128.
    */
   public void PrepearePianoRollRoomContents()
   {
      int highest = 0;
      for (Note note : m_notes)
      {
         if (note.Start + note.Length > highest)
         {
            highest = note.Start + note.Length;
         }
      }
      m_referenceHolder._prepeareWidth = (highest / 256 + 1) * 64;
   }

   /**
    * Stops any current playback, then starts a new thread, because the polling loop sleeps between
    * frames. Rooms 2 and 3 play all tracks, and room 1 plays only the open reference. Nothing
    * starts unless some reference lies on an enabled track. While playing, the thread redraws
    * every 30 ms until StaticStop clears m_isPlaying.
    */
   public void StaticPlay()
   {
      if (m_isPlaying)
      {
         StaticStop();
      }
      Thread playThread = new Thread(new Runnable()
      {
         public void run()
         {
            boolean started = false;
            boolean anyTrackEnabled = false;
            for (Reference ref : Track.m_references)
            {
               if (ref.RefTrack.Enable)
               {
                  anyTrackEnabled = true;
               }
            }

            if (anyTrackEnabled && Track.m_references.size() > 0)
            {
               Application.This.m_panel.DissableSomeButtons();
               // Set before the tracker starts, so the input handlers already treat the editor as
               // playing while it prepares.
               m_isPlaying = true;
               if (m_room == 2 || m_room == 3)
               {
                  started = m_soundTracker.play(m_track);
               }
               else if (m_room == 1)
               {
                  PrepearePianoRollRoomContents();
                  started = m_soundTracker.play(m_referenceHolder);
               }
            }

            // A failed or cancelled start is forced through StaticStop, so the buttons come back.
            if (!started)
            {
               StaticStop(true);
            }
            else
            {
               try
               {
                  while (m_isPlaying)
                  {
                     m_panel.postInvalidate();

                     Thread.sleep(30);

                     int position = m_soundTracker.GetPosition();

                     // 16 × 32 = 512 tracker positions per m_time step. Render and GetTime scale
                     // m_time further by 4 / Tempo.
                     m_time = position / 16 / 32;
                  }
               }
               catch (InterruptedException e)
               {
                  e.printStackTrace();
                  StaticStop(true);
                  Application.This.m_panel.midiArea.m_noticeQuestion.Show(null, "Unexpected error occurred :(", "Error");
               }
               catch (IllegalStateException e)
               {
                  e.printStackTrace();
                  StaticStop(true);
                  Application.This.m_panel.midiArea.m_noticeQuestion.Show(null, "Error IllegalStateException!", "Error");
               }
            }
         }
      });
      playThread.start();
   }

   public void StaticStop()
   {
      StaticStop(false);
   }

   /**
    * When the player is playing or forceStop is set, clears m_isPlaying to end the play thread's
    * loop, rewinds m_time and re-enables the panel's buttons. Otherwise, if the tracker is only
    * generating, clearing isGenerating and m_isPlaying is the whole stop, and the buttons are left
    * as they are.
    */
   public void StaticStop(boolean forceStop)
   {
      if (m_soundTracker.mPlayer.isPlaying() || forceStop)
      {
         m_isPlaying = false;
         m_soundTracker.Stop();
         m_time = 0;
         Application.This.m_panel.EnableAllButtons();
      }
      else
      {
         if (m_soundTracker.isGenerating)
         {
            m_soundTracker.isGenerating = false;
            m_isPlaying = false;
         }
      }
   }

   /**
    * Adds a note at a touch with volume 1 and pan 0, previews it and returns its ID, or -1 outside
    * the editing area. The pitch is the row under the touch counted up from the panel's bottom and
    * clamped to 1 to 96, or 1 when none of the 120 rows matches. With a panel height of 800, zoom
    * 1 and PositionY 0, y 770 falls in row 2 (770 to 785).
    */
   public int AddNote(float mouseX, float mouseY, final int Length)
   {
      if (mouseY < Area_Y) return -1;
      if (mouseX < Area_X) return -1;

      if (mouseX > Area_X2) return -1;


      float Y = 0;

      float PanelHeight = m_panel.getHeight();
      float X = mouseX * Zoom_PianoRoll;

      Note AddedNote = null;

      boolean NoNoteAdded = true;
      for (int i = 0; i < 120; i++)
      {
         Y = PanelHeight - i * 15 / Zoom_PianoRoll;
         if (mouseY - PositionY >= Y && mouseY - PositionY <= Y + 15 / Zoom_PianoRoll)
         {
            int pitch = i;
            if (pitch < 1) pitch = 1;
            else if (pitch > 96) pitch = 96;
            // The start in piano units is Zoom × (mouseX − PositionX), rounded. It is clamped to 0
            // and floored to the grid after insertion but before SortNotes.
            AddedNote = new Note(Math.round(X - PositionX * Zoom_PianoRoll), Length, 1, 0, pitch);
            m_notes.add(AddedNote);
            NoNoteAdded = false;
            break;
         }
      }
      if (NoNoteAdded)
      {
         AddedNote = new Note(Math.round(X - PositionX * Zoom_PianoRoll), Length, 1, 0, 1);
         m_notes.add(AddedNote);
      }
      if (AddedNote != null)
      {
         if (AddedNote.Start < 0) AddedNote.Start = 0;
         AddedNote.Start = AttachPositionToGrid(AddedNote.Start, SnapLevel);
         Track.TrackChanged(m_referenceHolder.RefPattern);
         SortNotes();
         PlaySound(AddedNote);
         return AddedNote.ID;
      }
      return -1;
   }

   /**
    * Previews a note when the open reference's track is enabled and has sound data. Type 1 plays
    * slot note.Note, which holds wave note.Note − 1 after LoadPianoRollRoom. Other types play
    * octave slot NoteOctave − 1 at NoteFreq.
    */
   public void PlaySound(Note note)
   {
      if (m_referenceHolder.RefTrack.Enable && m_referenceHolder.RefTrack.soundData != null)
      {
         if (m_referenceHolder.RefTrack.soundData.Type == 1)
         {
            SoundManager.PlaySound(note.Note, 1, 1);
         }
         else
         {
            Log.d("gaw", "Sam: note: " + (note.NoteOctave - 1));
            SoundManager.PlaySound(note.NoteOctave - 1, note.NoteFreq, 1);
         }
      }
   }

   public void PlaySelectedNoteSound()
   {
      int currentPlays = 0;
      for (Note note : m_notes)
      {
         // At most five selected notes are previewed.
         if (currentPlays > 4) break;
         if (note._selected)
         {
            currentPlays++;
            PlaySound(note);
         }
      }
   }

   /**
    * Orders m_notes by Start, with the longest note first among equal starts, so shorter notes
    * draw on top and IsNoteMouseOvered, scanning from the end, hits them first. Each pass compares
    * every i, j pair and swaps when item i is less than item j, which leaves the list ascending.
    * The second pass reverses the test and only acts on pairs with equal starts.
    */
   public void SortNotes()
   {
      SortNotes(false);
   }

   public void SortNotes(boolean selectedLast)
   {
      int size = m_notes.size();
      Note r1;
      Note r2;
      for (int i = 0; i < size; i++)
      {
         for (int j = 0; j < size; j++)
         {
            r1 = m_notes.get(i);
            r2 = m_notes.get(j);
            if (r1.Start < r2.Start)
            {
               Collections.swap(m_notes, i, j);
            }
         }
      }

      size = m_notes.size();
      for (int i = 0; i < size; i++)
      {
         for (int j = 0; j < size; j++)
         {
            r1 = m_notes.get(i);
            r2 = m_notes.get(j);
            if (r1.Start == r2.Start)
            {
               if (r1.Length > r2.Length)
               {
                  Collections.swap(m_notes, i, j);
               }
            }
         }
      }

      // Each of the size rounds moves the first remaining selected note to sortedNotes, so all
      // selected notes end up at the end of the list in their sorted order.
      ArrayList<Note> sortedNotes = new ArrayList<Note>();
      if (selectedLast)
      {
         sortedNotes.clear();
         for (int j = 0; j < size; j++)
         {
            int selected_ind = -1;
            int size2 = m_notes.size();
            Note note;
            for (int i = 0; i < size2; i++)
            {
               note = m_notes.get(i);
               if (note._selected)
               {
                  selected_ind = i;
                  break;
               }
            }
            if (selected_ind > -1)
            {
               sortedNotes.add(m_notes.get(selected_ind));
               m_notes.remove(selected_ind);
            }
         }
         if (sortedNotes.size() > 0)
         {
            m_notes.addAll(sortedNotes);
         }
      }
   }

   public void SortReferences()
   {
      SortReferences(false);
   }

   /**
    * Same passes over Track.m_references: by Start, then by ascending ID among equal starts. With
    * selectedLast set, selected references are then moved to the end, where they draw on top and
    * IsReferenceMouseOvered hits them first.
    */
   public void SortReferences(boolean selectedLast)
   {
      int size = Track.m_references.size();
      Reference r1;
      Reference r2;
      for (int i = 0; i < size; i++)
      {
         for (int j = 0; j < size; j++)
         {
            r1 = Track.m_references.get(i);
            r2 = Track.m_references.get(j);
            if (r1.Start < r2.Start)
            {
               Collections.swap(Track.m_references, i, j);
            }
         }
      }

      size = Track.m_references.size();
      for (int i = 0; i < size; i++)
      {
         for (int j = 0; j < size; j++)
         {
            r1 = Track.m_references.get(i);
            r2 = Track.m_references.get(j);
            if (r1.Start == r2.Start)
            {
               if (r1.ID < r2.ID)
               {
                  Collections.swap(Track.m_references, i, j);
               }
            }
         }
      }

      ArrayList<Reference> sortedReferences = new ArrayList<Reference>();
      if (selectedLast)
      {
         sortedReferences.clear();
         for (int j = 0; j < size; j++)
         {
            int selected_ind = -1;
            int size2 = Track.m_references.size();
            Reference ref;
            for (int i = 0; i < size2; i++)
            {
               ref = Track.m_references.get(i);
               if (ref.Selected)
               {
                  selected_ind = i;
                  break;
               }
            }
            if (selected_ind > -1)
            {
               sortedReferences.add(Track.m_references.get(selected_ind));
               Track.m_references.remove(selected_ind);
            }
         }
         if (sortedReferences.size() > 0)
         {
            Track.m_references.addAll(sortedReferences);
         }
      }
   }

   /**
    * Places a reference on the track under the touch, with its start floored to 64 track units
    * whatever the track snap level is. When fromReference matches a reference ID, the new
    * reference shares that pattern and width. Otherwise a new empty pattern is registered and the
    * width is 64. Returns Track.AddReference's value, or -1 outside the editing area.
    */
   public int AddReference(float mouseX, float mouseY, int length, int inTrack, int fromReference)
   {
      if (mouseY < Area_Y) return -1;
      if (mouseX < Area_X) return -1;

      if (mouseX > Area_X2) return -1;

      float X = mouseX * Zoom_TrackRoll;
      int trackID = GetTrackFromMousePosition(mouseY);
      Reference gotReference = null;
      for (Reference ref : Track.m_references)
      {
         if (ref.ID == fromReference)
         {
            gotReference = ref;
         }
      }
      // Converts to track units as Zoom × (mouseX − TrackPositionX), clamped to 0.
      int x = (int)(X - TrackPositionX * Zoom_TrackRoll);
      if (x < 0) x = 0;
      if (gotReference != null)
      {
         return m_track[trackID].AddReference(AttachPositionToGrid(x, 64), m_track[trackID], gotReference.RefPattern, gotReference.Width);
      }
      else
      {
         Pattern newPattern = new Pattern();
         Track.m_patterns.add(newPattern);
         return m_track[trackID].AddReference(AttachPositionToGrid(x, 64), m_track[trackID], newPattern, 64);
      }
   }

   /**
    * Floors a position to a multiple of gridScale. For each multiple res, it tests res − gridScale
    * < x < res and then returns res − gridScale. An exact multiple matches no test and is returned
    * unchanged. 37 with a grid of 16 gives 32, and −5 gives −16. Positions outside −256 to 32767
    * grid steps, or any position with a gridScale of 0, come back as they are.
    */
   public int AttachPositionToGrid(int position, int gridScale)
   {
      int x = position;
      for (int i = -256; i < 32768; i++)
      {
         int res = gridScale * i;
         if (x < res && x > res - gridScale)
         {
            x = Math.round(gridScale) * i - Math.round(gridScale);
            break;
         }
      }

      return x;
   }

   // return new note length
   public int ChangeNoteLength(int noteID, float mouseX, float mouseY)
   {
      if (noteID == -1) return -1;
      float X = mouseX * Zoom_PianoRoll;

      Note thisNote = Note.findNote(noteID, m_notes);
      if (thisNote != null)
      {
         thisNote.Length = Math.round(X - PositionX * Zoom_PianoRoll) - thisNote.Start;
         thisNote.Length = AttachPositionToGrid(thisNote.Length, SnapLevel);
         if (thisNote.Length < 2) thisNote.Length = 2;

         Track.TrackChanged(m_referenceHolder.RefPattern);
         return thisNote.Length;
      }
      return -1;
   }

   /**
    * Returns the list index, not the ID, of the topmost note under the point. It scans from the
    * end of m_notes because later notes draw on top. Returns -1 outside the area or over empty
    * space, and edges do not count.
    */
   public int IsNoteMouseOvered(float x, float y)
   {
      if (y < Area_Y) return -1;
      if (x < Area_X) return -1;
      if (x > Area_X2) return -1;

      float X = x * Zoom_PianoRoll;

      Note note = null;
      for (int j = m_notes.size() - 1; j >= 0; j--)
      {
         note = m_notes.get(j);
         if (X > PositionX * Zoom_PianoRoll + note.Start && X < PositionX * Zoom_PianoRoll + note.Start + note.Length && y > screenHeight - note.Note * 15 / Zoom_PianoRoll + PositionY && y < screenHeight - note.Note * 15 / Zoom_PianoRoll + 15 / Zoom_PianoRoll + PositionY)
         {
            return j;
         }
      }

      return -1;
   }

   /**
    * Takes an index into m_notes, as returned by IsNoteMouseOvered.
    */
   public Note GetNote(int number)
   {
      return m_notes.get(number);
   }

   /**
    * Collects the selected notes first and removes them afterwards, so the list is not changed
    * while walked. With nothing selected it returns before marking the pattern changed.
    */
   public void RemoveSelectedNotes()
   {
      ArrayList<Note> remove_notes = new ArrayList<Note>();

      int size = m_notes.size();
      for (int i = 0; i < size; i++)
      {
         Note note = m_notes.get(i);
         if (note._selected)
         {
            remove_notes.add(note);
         }
      }
      if (remove_notes.size() < 1) return;

      if (remove_notes.size() > 0)
      {
         m_notes.removeAll(remove_notes);
      }
      Track.TrackChanged(m_referenceHolder.RefPattern);
   }

   public void RemoveSelectedReferences()
   {
      ArrayList<Reference> remove_references = new ArrayList<Reference>();

      int size = Track.m_references.size();
      for (int i = 0; i < size; i++)
      {
         Reference ref = Track.m_references.get(i);
         if (ref.Selected)
         {
            remove_references.add(ref);
         }
      }
      if (remove_references.size() > 0)
      {
         Track.m_references.removeAll(remove_references);
      }
   }

   /**
    * Copies the selected notes 32 piano units later and moves the selection onto the copies, so
    * each repeated copy lands 32 further on. Every original ends up deselected.
    */
   public void CopySelection()
   {
      ArrayList<Note> saveNotes = new ArrayList<Note>();

      int size = m_notes.size();
      for (int i = 0; i < size; i++)
      {
         Note note = m_notes.get(i);
         if (note._selected)
         {
            Note copiedNote = new Note(note.Start + 32, note.Length, note.Volyme, note.Pan, note.Note);
            copiedNote.Volyme = note.Volyme;
            copiedNote.Pan = note.Pan;
            saveNotes.add(copiedNote);
         }
         note._selected = false;
      }

      size = saveNotes.size();
      if (size < 1) return;

      Note copiedNote;
      for (int i = 0; i < size; i++)
      {
         copiedNote = saveNotes.get(i);
         copiedNote._selected = true;
         m_notes.add(copiedNote);
      }

      Track.TrackChanged(m_referenceHolder.RefPattern);
      SortNotes();
   }

   /**
    * Copies the selected references one bar (64 track units) later on the same track. The copies
    * share the original patterns, so a note edit shows in both. The selection moves onto the
    * copies.
    */
   public void CopySelection_forReferences()
   {
      ArrayList<Reference> saveReferences = new ArrayList<Reference>();
      ArrayList<Reference> selectedReferences = GetAllSelectedReferences();

      Reference ref;
      int size = selectedReferences.size();
      for (int i = 0; i < size; i++)
      {
         ref = selectedReferences.get(i);
         Reference newRef = new Reference(ref.RefTrack);
         newRef.RefPattern = ref.RefPattern;
         newRef.Start = ref.Start + (64);
         newRef.Width = ref.Width;
         saveReferences.add(newRef);
         ref.Selected = false;
      }

      size = saveReferences.size();
      Reference copiedRef;
      for (int i = 0; i < size; i++)
      {
         copiedRef = saveReferences.get(i);
         copiedRef.Selected = true;
         Track.m_references.add(copiedRef);
      }

      SortReferences();
   }

   /**
    * Returns the ID, not the index, of the topmost reference under the point, walking the list
    * from the end. A reference matches when x lies inside its span, with audio widths padded as in
    * Render, and its track is the one under the pointer. The 17-row loop also tests the y band of
    * every row.
    */
   public int IsReferenceMouseOvered(float x, float y)
   {
      if (y < Area_Y) return -1;

      if (x < Area_X) return -1;
      if (x > Area_X2) return -1;

      int trackHeigh = track_station.getHeight() / Zoom_TrackRoll;

      int mouseOverTrackID = GetTrackFromMousePosition(y);

      float X = x * Zoom_TrackRoll;

      Reference ref = null;
      int allRefSize = Track.m_references.size();
      for (int i = allRefSize - 1; i >= 0; i--)
      {
         ref = Track.m_references.get(i);
         for (int j = 0; j < 17; j++)
         {
            if (ref.RefPattern.PatternType == 0)
            {
               if (X > TrackPositionX * Zoom_TrackRoll + ref.Start && X < TrackPositionX * Zoom_TrackRoll + (ref.Start + ref.Width) && y > screenHeight - j * trackHeigh + TrackPositionY && y < screenHeight - j * trackHeigh + trackHeigh + TrackPositionY)
               {
                  if (ref.RefTrack.TrackPosition == mouseOverTrackID)
                  {
                     return ref.ID;
                  }
               }
            }
            else if (ref.RefPattern.PatternType == 1)
            {
               if (X > TrackPositionX * Zoom_TrackRoll + ref.Start && X < TrackPositionX * Zoom_TrackRoll + (ref.Start + AutoPaduOutPatterns(ref.Width / (SoundTracker.Tempo / 10f))) && y > screenHeight - j * trackHeigh + TrackPositionY && y < screenHeight - j * trackHeigh + trackHeigh + TrackPositionY)
               {
                  if (ref.RefTrack.TrackPosition == mouseOverTrackID)
                  {
                     return ref.ID;
                  }
               }
            }
         }
      }

      return -1;
   }

   /**
    * Linear search by ID, returning null when no reference has it.
    */
   public Reference GetReference(int ID)
   {
      int refSize = Track.m_references.size();
      Reference ref;
      for (int i = 0; i < refSize; i++)
      {
         ref = Track.m_references.get(i);
         if (ref.ID == ID)
         {
            return ref;
         }
      }
      return null;
   }

   /**
    * Starts a selection box and ignores touches in the top 30 px. x is stored in piano units and y
    * as screen y minus PositionY, the form DrawSelectorEnd tests note rows in. The box starts with
    * zero size.
    */
   public void DrawSelectorBegin(int mouseX, int mouseY)
   {
      if (mouseY < 30) return;
      SelectorEnable = true;
      SelectorRenderable = true;
      SelectorX = (mouseX * Zoom_PianoRoll - PositionX * Zoom_PianoRoll);
      SelectorY = mouseY - PositionY;
      SelectorX2 = SelectorX;
      SelectorY2 = SelectorY;
   }

   public void DrawSelector(float mouseX, float mouseY)
   {
      SelectorX2 = Math.round(mouseX * Zoom_PianoRoll - PositionX * Zoom_PianoRoll);
      SelectorY2 = Math.round(mouseY - PositionY);
   }

   /**
    * Normalises the box so that X ≤ X2 and Y ≤ Y2, then adds every note strictly inside it, in
    * both time and row, to the selection. Notes already selected stay selected. UpdateSelection
    * then shrinks the box to the selection's bounds or hides it.
    */
   public void DrawSelectorEnd()
   {
      SelectorEnable = false;
      SelectorRenderable = true;

      int saved;
      if (SelectorX2 < SelectorX)
      {
         saved = SelectorX;
         SelectorX = SelectorX2;
         SelectorX2 = saved;
      }
      if (SelectorY2 < SelectorY)
      {
         saved = SelectorY;
         SelectorY = SelectorY2;
         SelectorY2 = saved;
      }

      for (Note note : m_notes)
      {
         if (note.Start > SelectorX && note.Start + note.Length < SelectorX2)
         {
            if (screenHeight - note.Note * 15 / Zoom_PianoRoll > SelectorY && screenHeight - note.Note * 15 / Zoom_PianoRoll + 15 / Zoom_PianoRoll < SelectorY2)
            {
               note._selected = true;
            }
         }
      }

      UpdateSelection();
   }


   /**
    * Track-roll version of DrawSelectorBegin, in track units and offset by TrackPositionY.
    */
   public void DrawSelectorBegin_forTracks(int mouseX, int mouseY)
   {
      if (mouseY < 30) return;
      SelectorEnable = true;
      SelectorRenderable = true;
      SelectorX = (mouseX * Zoom_TrackRoll - TrackPositionX * Zoom_TrackRoll);
      SelectorY = mouseY - TrackPositionY;
      SelectorX2 = SelectorX;
      SelectorY2 = SelectorY;
   }

   public void DrawSelector_forTracks(float mouseX, float mouseY)
   {
      SelectorX2 = Math.round(mouseX * Zoom_TrackRoll - TrackPositionX * Zoom_TrackRoll);
      SelectorY2 = Math.round(mouseY - TrackPositionY);
   }

   public void DrawSelectorEnd_forTracks()
   {
      SelectorEnable = false;
      SelectorRenderable = true;

      int saved;
      if (SelectorX2 < SelectorX)
      {
         saved = SelectorX;
         SelectorX = SelectorX2;
         SelectorX2 = saved;
      }
      if (SelectorY2 < SelectorY)
      {
         saved = SelectorY;
         SelectorY = SelectorY2;
         SelectorY2 = saved;
      }

      // Row j spans from screenHeight − j × h down one height and holds track j − 1, since track
      // t's top is t + 1 heights above the bottom. The box's top corner therefore lands on the
      // higher track index.
      int trackHeigh = track_station.getHeight() / Zoom_TrackRoll;
      int selectorOvertrackID = -1;
      int selector2OvertrackID = -1;
      for (int j = 0; j < 20; j++)
      {
         if (SelectorY > screenHeight - j * trackHeigh && SelectorY < screenHeight - j * trackHeigh + trackHeigh)
         {
            selectorOvertrackID = j - 1;
         }
         if (SelectorY2 > screenHeight - j * trackHeigh && SelectorY2 < screenHeight - j * trackHeigh + trackHeigh)
         {
            selector2OvertrackID = j - 1;
         }
      }

      Reference ref;
      int allRefSize = Track.m_references.size();
      for (int i = 0; i < allRefSize; i++)
      {
         ref = Track.m_references.get(i);
         if (ref.RefTrack.TrackPosition > selector2OvertrackID && ref.RefTrack.TrackPosition < selectorOvertrackID)
         {
            // refs
            if (ref.RefPattern.PatternType == 0)
            {
               // Taken when the whole reference lies in the box: Start ≥ SelectorX (written as
               // SelectorX − 1 < Start) and its end, padded for audio, is before SelectorX2.
               if (SelectorX - 1 < ref.Start && SelectorX2 > ref.Start + ref.Width)
               {
                  ref.Selected = true;
               }
            }
            else if (ref.RefPattern.PatternType == 1)
            {
               if (SelectorX - 1 < ref.Start && SelectorX2 > ref.Start + AutoPaduOutPatterns(ref.Width / (SoundTracker.Tempo / 10f)))
               {
                  ref.Selected = true;
               }
            }
         }
      }

      UpdateSelection_forTracks();
   }



   /**
    * Snapshot shared by the left and right resize, so each resize must start with its own Pre
    * call.
    */
   ArrayList<Note> selectedNotesPre = new ArrayList<Note>();
   int start_left_mouse_x = 0;
   /**
    * Snapshots the selected notes as copies that keep their IDs, and records the pointer in piano
    * units. DrawSelectorLeft then always measures from the state at the start of the drag, not
    * from the last move.
    */
   public void DrawSelectorLeftPre(int mouseX)
   {
      selectedNotesPre.clear();
      start_left_mouse_x = mouseX * Zoom_PianoRoll;
      for (Note note : m_notes)
      {
         if (note._selected)
         {
            Note n = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
            n.ID = note.ID;
            selectedNotesPre.add(n);
         }
      }
   }

   /**
    * Moves the left edge of every selected note by the snapped pointer delta and keeps its right
    * edge. With start 32 and length 64, a delta of 16 gives 48 and 48. Below length 2 the note is
    * pinned to length 2 at its old end, so a delta of 80 gives start 94. A negative start is cut
    * to 0, shortening the note to keep its end. Returns the note only when exactly one was
    * snapshotted.
    */
   public Note DrawSelectorLeft(int mouseX)
   {
      // The raw delta is floored, so a drag of −5 units at snap 16 counts as −16.
      int delta = AttachPositionToGrid(mouseX * Zoom_PianoRoll - start_left_mouse_x, SnapLevel);

      Note oldNote = null;
      int rem = 0;
      for (Note note : m_notes)
      {
         if (note._selected)
         {
            for (Note savedNote : selectedNotesPre)
            {
               if (note.ID == savedNote.ID)
               {
                  oldNote = savedNote;
                  break;
               }
            }
            rem = oldNote.Start + oldNote.Length - 2;
            note.Length = oldNote.Length - delta;
            if (note.Length < 2)
            {
               note.Length = 2;
               note.Start = rem;
            }
            else
            {
               note.Start = oldNote.Start + delta;
            }
            int vStart = note.Start;
            if (vStart < 0) { note.Start = 0; note.Length += vStart; }
         }
      }
      Note retNote = null;


      if (selectedNotesPre.size() == 1)
      {
         for (Note note : m_notes)
         {
            if (note.ID == selectedNotesPre.get(0).ID)
            {
               retNote = note;
            }
         }
      }

      Track.TrackChanged(m_referenceHolder.RefPattern);
       UpdateSelection();
      return retNote;
   }

   int start_right_mouse_x = 0;
   /**
    * Snapshot for right-edge resizing. A note at the minimum length of 2 is stored as 0, so
    * stretching it by one snap of 16 gives 16 rather than 18, and its end lands on the grid when
    * its start does.
    */
   public void DrawSelectorRightPre(int mouseX)
   {
      selectedNotesPre.clear();
      start_right_mouse_x = mouseX * Zoom_PianoRoll;
      for (Note note : m_notes)
      {
         if (note._selected)
         {
            Note n = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
            n.ID = note.ID;
            if (n.Length == 2)
            {
               n.Length = 0;
            }
            selectedNotesPre.add(n);
         }
      }
   }

   /**
    * The new length is the snapshot length plus the floored delta, at least 2, and starts do not
    * move. Any exception is shown as a toast and null is returned.
    */
   public Note DrawSelectorRight(int mouseX)
   {
      try
      {
         int delta = AttachPositionToGrid(mouseX * Zoom_PianoRoll - start_right_mouse_x, SnapLevel);


         Note oldNote = null;
         for (Note note : m_notes)
         {
            if (note._selected)
            {
               for (Note savedNote : selectedNotesPre)
               {
                  if (note.ID == savedNote.ID)
                  {
                     oldNote = savedNote;
                     break;
                  }
               }
               note.Length = oldNote.Length + delta;
               if (note.Length < 2) note.Length = 2;
            }
         }
         Note retNote = null;


         if (selectedNotesPre.size() == 1)
         {
            for (Note note : m_notes)
            {
               if (note.ID == selectedNotesPre.get(0).ID)
               {
                  retNote = note;
               }
            }
         }

         Track.TrackChanged(m_referenceHolder.RefPattern);
         UpdateSelection();
         return retNote;
      }
      catch (Exception e)
      {
         Toast.makeText(Application.GetContext, "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
      }
      return null;
   }


   /**
    * Rebuilds the box from all selected notes, from the least Start to the greatest end in piano
    * units and from the top of the highest row to the bottom of the lowest, rounded. With no
    * selection, the box is hidden and keeps its old coordinates.
    */
   public void UpdateSelection()
   {
      int selectorInUseX = 0;
      int selectorInUseY = 0;
      int selectorInUseX2 = 0;
      int selectorInUseY2 = 0;

      boolean selected = false;

      SelectorRenderable = false;
      boolean once = true;

      float noteHeight = (float)15 / Zoom_PianoRoll;

      for (Note note : m_notes)
      {
         if (note._selected)
         {
            if (once)
            {
               once = false;

               selectorInUseX = note.Start;
               selectorInUseX2 = note.Start;

               selectorInUseY = Math.round(screenHeight - note.Note * noteHeight);
               selectorInUseY2 = Math.round(screenHeight - note.Note * noteHeight);
            }
            SelectorRenderable = true;
            selected = true;
            if (selectorInUseX > note.Start) selectorInUseX = note.Start;
            if (selectorInUseX2 < note.Start + note.Length) selectorInUseX2 = note.Start + note.Length;
            if (selectorInUseY > Math.round(screenHeight - note.Note * noteHeight)) selectorInUseY = Math.round(screenHeight - note.Note * noteHeight);
            if (selectorInUseY2 < Math.round(screenHeight - note.Note * noteHeight + noteHeight)) selectorInUseY2 = Math.round(screenHeight - note.Note * noteHeight + noteHeight);
         }
      }

      if (selected)
      {
         SelectorX = selectorInUseX;
         SelectorX2 = selectorInUseX2;
         SelectorY = selectorInUseY;
         SelectorY2 = selectorInUseY2;
      }
   }

   /**
    * Same for references. Each one covers its track's row, and audio spans are padded as in
    * Render.
    */
   public void UpdateSelection_forTracks()
   {
      int selectorInUseX = 0;
      int selectorInUseY = 0;
      int selectorInUseX2 = 0;
      int selectorInUseY2 = 0;

      boolean selected = false;

      SelectorRenderable = false;
      boolean once = true;

      int trackHeigh = track_station.getHeight() / Zoom_TrackRoll;
      for (Reference ref : Track.m_references)
      {
         if (ref.Selected)
         {
            if (once)
            {
               once = false;

               selectorInUseX = ref.Start;
               selectorInUseX2 = ref.Start;

               selectorInUseY = screenHeight - (ref.RefTrack.TrackPosition + 1) * trackHeigh;
               selectorInUseY2 = screenHeight - (ref.RefTrack.TrackPosition + 1) * trackHeigh;
            }
            SelectorRenderable = true;
            selected = true;
            if (selectorInUseX > ref.Start) selectorInUseX = ref.Start;
            if (ref.RefPattern.PatternType == 0)
            {
               if (selectorInUseX2 < ref.Start + ref.Width) selectorInUseX2 = ref.Start + ref.Width;
            }
            else if (ref.RefPattern.PatternType == 1)
            {
               if (selectorInUseX2 < ref.Start + AutoPaduOutPatterns(ref.Width / (SoundTracker.Tempo / 10f))) selectorInUseX2 = ref.Start + AutoPaduOutPatterns(ref.Width / (SoundTracker.Tempo / 10f));
            }
            if (selectorInUseY > screenHeight - (ref.RefTrack.TrackPosition + 1) * trackHeigh) selectorInUseY = screenHeight - (ref.RefTrack.TrackPosition + 1) * trackHeigh;
            if (selectorInUseY2 < screenHeight - (ref.RefTrack.TrackPosition + 1) * trackHeigh + trackHeigh) selectorInUseY2 = screenHeight - (ref.RefTrack.TrackPosition + 1) * trackHeigh + trackHeigh;
         }
      }

      if (selected)
      {
         SelectorX = selectorInUseX;
         SelectorX2 = selectorInUseX2;
         SelectorY = selectorInUseY;
         SelectorY2 = selectorInUseY2;
      }

   }

   /**
    * Clears the selection and the drag flag but leaves SelectorRenderable, so the box stays drawn
    * until UpdateSelection runs.
    */
   public void UnselectAllNote()
   {
      SelectorEnable = false;
      for (Note note : m_notes)
      {
         note._selected = false;
      }
   }

   public void UnselectAllReferences()
   {
      SelectorEnable = false;
      for (Reference ref : Track.m_references)
      {
         ref.Selected = false;
      }
   }

   /**
    * Prepares a drag by recording the selected notes and how many rows each lies below the box's
    * top row, the row containing SelectorY. SortNotes(true) then moves them to the end of m_notes.
    * The offsets are indexed by selectedNotes, whose order the sort does not change.
    */
   public void StartMoveSelection(int mouseX, int mouseY)
   {
      float noteHeight = (float)15 / Zoom_PianoRoll;

      selectedNotes.clear();

      for (Note note : m_notes)
      {
         if (note._selected)
         {
            selectedNotes.add(note);
         }
      }


      int selectorNotePosition = -1;
      float pHeight = 0;
      for (int k = 0; k < 120; k++)
      {
         pHeight = screenHeight - k * noteHeight;
         if (SelectorY >= pHeight && SelectorY <= pHeight + noteHeight)
         {
            selectorNotePosition = k;
            break;
         }
      }

      offsetNotesY = new int[selectedNotes.size()];
      int i = 0;
      for (Note note : selectedNotes)
      {
         offsetNotesY[i] = selectorNotePosition - note.Note;
         i++;
      }

      SortNotes(true);
   }

   /**
    * Live selected notes and their row offsets, filled by StartMoveSelection and read by every
    * MoveSelection call of that drag.
    */
   private ArrayList<Note> selectedNotes = new ArrayList<Note>();
   int[] offsetNotesY = null;
   /**
    * Centres the box horizontally on the pointer with its bottom 25 px above it, snapped to
    * SnapLevel and to whole rows. The top row is clamped to 96. When the box would reach below row
    * 0, its top becomes screenHeight and its top row becomes the box height in rows. Each note
    * keeps its x and row offsets, and up to 5 notes whose pitch changed are previewed.
    */
   public void MoveSelection(int mouseX, int mouseY)
   {
      int count = selectedNotes.size();
      int[] offsetNotesX = new int[count];

      int pointerX = mouseX * Zoom_PianoRoll;
      float noteHeight = (float)15 / Zoom_PianoRoll;
      int index = 0;
      for (Note note : selectedNotes)
      {
         // Offsets are measured from the current box before it moves. The box spans the selection,
         // so each note keeps its place within it.
         offsetNotesX[index] = note.Start - SelectorX;
         index++;
      }
      int width = SelectorX2 - SelectorX;
      int height = SelectorY2 - SelectorY;
      int offsetX = width / 2;
      int offsetY = height + 25;
      int targetX = pointerX - offsetX;
      targetX = AttachPositionToGrid(targetX, SnapLevel);
      int targetY = mouseY - offsetY;

      int selectorNotePosition = -1;
      float pHeight = 0;
      for (int k = 0; k < 120; k++)
      {
         pHeight = screenHeight - k * noteHeight;
         if (targetY - PositionY >= pHeight && targetY - PositionY <= pHeight + noteHeight)
         {
            targetY = (int)pHeight + PositionY;
            selectorNotePosition = k;
            break;
         }
      }

      pHeight = screenHeight - 96 * noteHeight;
      if (targetY - PositionY <= pHeight)
      {
         targetY = (int)pHeight + PositionY;
         selectorNotePosition = 96;
      }

      pHeight = screenHeight - 0 * noteHeight;
      if (targetY - PositionY >= pHeight - height)
      {
         targetY = (int)pHeight + PositionY;
         selectorNotePosition = Math.round(0 + height / noteHeight);
      }


      // rest adds the part of the scroll offset that is not aligned to the snap grid. A grid
      // finer than a pixel (snap 2 at zoom 4) leaves no rest.
      int rest = PositionX % Math.max(1, SnapLevel / Zoom_PianoRoll);
      // A box reaching left of 0 is pinned to 0 and keeps its width.
      if (targetX - PositionX * Zoom_PianoRoll + rest < 1)
      {
         SelectorX = 0;
         SelectorX2 = width;
      }
      else
      {
         SelectorX = targetX - PositionX * Zoom_PianoRoll + rest;
         SelectorX2 = targetX - PositionX * Zoom_PianoRoll + width + rest;
      }
      SelectorY = targetY - PositionY;
      SelectorY2 = targetY - PositionY + height;

      SelectorX = AttachPositionToGrid(SelectorX, SnapLevel);

      index = 0;
      Note note;
      int currentPlays = 0;
      for (Iterator<Note> it = selectedNotes.iterator(); it.hasNext();)
      {
         note = it.next();

         note.Start = SelectorX + offsetNotesX[index];

         int newPitch = selectorNotePosition - offsetNotesY[index];

         boolean play = false;
         if (note.Note != newPitch)
         {
            play = true;
         }
         note.Note = newPitch;
         // Called after the pitch change, and its result is the note passed to PlaySound.
         note = Note.refreshNoteFreqByNote(note);
         index++;
         if (play && currentPlays < 5)
         {
            PlaySound(note);
            currentPlays++;
         }
      }
      Track.TrackChanged(m_referenceHolder.RefPattern);
      UpdateSelection();
   }

   private ArrayList<Reference> selectedReferences = new ArrayList<Reference>();
   int[] offsetReferencesY = null;
   /**
    * Track-roll version of StartMoveSelection: records the selected references and each one's row
    * offset from the row holding SelectorY, then sorts them last. Row k holds track k − 1, but
    * MoveSelection_forTracks subtracts the offset from a row index counted the same way, so the
    * one-row shift cancels.
    */
   public void StartMoveSelection_forTracks(int mouseX, int mouseY)
   {
      selectedReferences.clear();

      selectedReferences = GetAllSelectedReferences();

      int selectorReferencePosition = -1;
      float pHeight = 0;
      for (int k = 0; k < 17; k++)
      {
         pHeight = screenHeight - track_Height * k;
         if (SelectorY >= pHeight && SelectorY <= pHeight + track_Height)
         {
            selectorReferencePosition = k;
            break;
         }
      }

      offsetReferencesY = new int[selectedReferences.size()];
      int i = 0;
      for (Reference ref : selectedReferences)
      {
         offsetReferencesY[i] = selectorReferencePosition - ref.RefTrack.TrackPosition;
         i++;
      }
      SortReferences(true);
   }

   /**
    * Moves the selected references like MoveSelection, using the row height from the last Render
    * and SnapLevel_forTracks, with the top row clamped to 16. Each reference keeps its x offset.
    * Its target track is its old one plus the rows moved, clamped to 0 to 15, so a move can
    * reassign RefTrack.
    */
   public void MoveSelection_forTracks(int mouseX, int mouseY)
   {
      int pointerX = mouseX * Zoom_TrackRoll;
      int count = selectedReferences.size();
      int[] offsetReferencesX = new int[count];
      int index = 0;
      for (Reference ref : selectedReferences)
      {
         offsetReferencesX[index] = ref.Start - SelectorX;
         index++;
      }
      int width = SelectorX2 - SelectorX;
      int height = SelectorY2 - SelectorY;

      int offsetX = width / 2;
      int offsetY = height + 25;
      int targetX = pointerX - offsetX;
      targetX = AttachPositionToGrid(targetX, SnapLevel_forTracks);
      int targetY = mouseY - offsetY;

      int selectorReferencePosition = -1;
      int pHeight = 0;
      for (int k = 0; k < 17; k++)
      {
         pHeight = screenHeight - track_Height * k;
         if (targetY - TrackPositionY >= pHeight && targetY - TrackPositionY <= pHeight + track_Height)
         {
            targetY = pHeight + TrackPositionY;
            selectorReferencePosition = k;
            break;
         }
      }

      pHeight = screenHeight - track_Height * 16;
      if (targetY - TrackPositionY <= pHeight)
      {
         targetY = pHeight + TrackPositionY;
         selectorReferencePosition = 16;
      }

      pHeight = screenHeight - height / track_Height * track_Height;
      if (targetY - TrackPositionY >= pHeight)
      {
         targetY = pHeight + TrackPositionY;
         selectorReferencePosition = height / track_Height;
      }
      // At zooms 1, 2 and 4 the divisor is 64, 32 or 16. The rest is scaled back into track units
      // by Zoom.
      int rest = TrackPositionX % (64 / Zoom_TrackRoll);
      if (targetX - TrackPositionX * Zoom_TrackRoll + rest < 1)
      {
         SelectorX = 0;
         SelectorX2 = width;
      }
      else
      {
         SelectorX = targetX - TrackPositionX * Zoom_TrackRoll + Zoom_TrackRoll * rest;
         SelectorX2 = targetX - TrackPositionX * Zoom_TrackRoll + width + Zoom_TrackRoll * rest;

         if (SelectorX < 1)
         {
            SelectorX = 0;
            SelectorX2 = width;
         }
      }
      SelectorY = targetY - TrackPositionY;
      SelectorY2 = targetY - TrackPositionY + height;

      index = 0;
      for (Reference ref : selectedReferences)
      {
         ref.Start = SelectorX + offsetReferencesX[index];

         int targetTrack = selectorReferencePosition - offsetReferencesY[index];
         if (targetTrack > 15) targetTrack = 15;
         else if (targetTrack < 0) targetTrack = 0;
         ref.RefTrack = m_track[targetTrack];

         index++;
      }
   }
   /**
    * Maps a screen y to track 0 to 15, with row j holding track j − 1. A y on the row below track
    * 0, or on none of the 30 rows tested, gives 0, and one above track 15 gives 15.
    */
   public int GetTrackFromMousePosition(float mouseY)
   {
      int trackHeigh = track_station.getHeight() / Zoom_TrackRoll;
      int trackID = 0;
      for (int j = 0; j < 30; j++)
      {
         if (mouseY >= screenHeight - (j + 0) * trackHeigh + TrackPositionY && mouseY < screenHeight - (j + 0) * trackHeigh + trackHeigh + TrackPositionY)
         {
            trackID = j - 1;
            break;
         }
      }


      if (trackID < 0) trackID = 0;
      else if (trackID > 15) trackID = 15;

      return trackID;
   }

   /**
    * The ID is the array index, 0 to 15.
    */
   public Track GetTrackByID(int ID)
   {
      return m_track[ID];
   }

   /**
    * Returns a new list in m_notes order holding the live note objects.
    */
   public ArrayList<Note> GetAllSelectedNotes()
   {
      ArrayList<Note> selectedNotes = new ArrayList<Note>();
      
      for (Note note : m_notes)
      {
         if (note._selected)
         {
            selectedNotes.add(note);
         }
      }
      return selectedNotes;
   }

   public ArrayList<Reference> GetAllSelectedReferences()
   {
      ArrayList<Reference> AllSelectedRefs = new ArrayList<Reference>();
      Reference ref;
      int refSize = Track.m_references.size();
      for (int i = 0; i < refSize; i++)
      {
         ref = Track.m_references.get(i);
         if (ref.Selected)
         {
            AllSelectedRefs.add(ref);
         }
      }
      return AllSelectedRefs;
   }

   /**
    * Gives one reference its own pattern with new notes of the same start, length, volume, pan,
    * pitch, NoteFreq and NoteOctave, and the same type. For audio, m_audio_osc is cloned and the
    * file, Reversed, VolymeStart and VolymeEnd are carried over. Only this reference is repointed,
    * and the old pattern is dropped only if no reference still uses it.
    */
   public void MakeReferenceUnique(Reference reference)
   {
      // create pattern with same data
      Track inTrack = reference.RefTrack;
      Pattern newPattern = new Pattern();
      for (Note note : reference.RefPattern.m_notes)
      {
         Note newNote = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
         newNote.NoteFreq = note.NoteFreq;
         newNote.NoteOctave = note.NoteOctave;
         newPattern.m_notes.add(newNote);
      }

      // clone audio data if the pattern has an audio file
      newPattern.PatternType = reference.RefPattern.PatternType;
      if (reference.RefPattern.AudioFile != null)
      {
         if (reference.RefPattern.m_audio_osc != null)
         {
            newPattern.m_audio_osc = reference.RefPattern.m_audio_osc.clone();
         }
         // The audio file path is shared; only the m_audio_osc array is cloned.
         newPattern.AudioFile = reference.RefPattern.AudioFile;

         newPattern.Reversed = reference.RefPattern.Reversed;
         newPattern.VolymeStart = reference.RefPattern.VolymeStart;
         newPattern.VolymeEnd = reference.RefPattern.VolymeEnd;
      }


      Track.AddPatternWithReference(newPattern, inTrack, false);
      newPattern.OriginalWidth = reference.RefPattern.OriginalWidth;

      reference.RefPattern = newPattern;

      DeleteAllUnusedPatterns();
   }

   /**
    * Drops every pattern in Track.m_patterns that no reference points to, checking each pattern
    * against every reference. Removal happens after the walk, so the list is not changed while
    * iterated.
    */
   private void DeleteAllUnusedPatterns()
   {
      // delete old pattern (if unreferenced)
      ArrayList<Pattern> patternToRemove = new ArrayList<Pattern>();
      for (Pattern pattern : Track.m_patterns)
      {
         boolean isUsed = false;
         for (Reference ref : Track.m_references)
         {
            if (ref.RefPattern.equals(pattern))
            {
               isUsed = true;
            }
         }
         if (!isUsed)
         {
            patternToRemove.add(pattern);
         }
      }
      if (patternToRemove.size() > 0)
      {
         Track.m_patterns.removeAll(patternToRemove);
         patternToRemove.clear();
      }
   }

   /**
    * Halves the current room's zoom. Integer halving of 1 gives 0, which is set back to 1 without
    * telling the panel. The selection box is rebuilt because its y values depend on the row
    * height.
    */
   public void TrackRoll_zoomin()
   {
      if (m_room == 1)
      {
         Zoom_PianoRoll /= 2;
         if (Zoom_PianoRoll < 1)
         {
            Zoom_PianoRoll = 1;
         }
         else
         {
            Application.This.m_panel.PrepeareZoomIn();
         }
         UpdateSelection();
      }
      else if (m_room == 2)
      {
         Zoom_TrackRoll /= 2;
         if (Zoom_TrackRoll < 1)
         {
            Zoom_TrackRoll = 1;
         }
         else
         {
            Application.This.m_panel.PrepeareZoomIn();
         }
         UpdateSelection_forTracks();
      }
   }

   /**
    * Doubles the zoom. Doubling 4 gives 8, which is set back to 4 without telling the panel.
    */
   public void TrackRoll_zoomout()
   {
      if (m_room == 1)
      {
         Zoom_PianoRoll *= 2;
         if (Zoom_PianoRoll > 4)
         {
            Zoom_PianoRoll = 4;
         }
         else
         {
            Application.This.m_panel.PrepeareZoomOut();
         }
         UpdateSelection();
      }
      else if (m_room == 2)
      {

         Zoom_TrackRoll *= 2;
         if (Zoom_TrackRoll > 4)
         {
            Zoom_TrackRoll = 4;
         }
         else
         {
            Application.This.m_panel.PrepeareZoomOut();
         }
         UpdateSelection_forTracks();
      }
   }

   /**
    * Replaces a reference's pattern with an empty one of the same type and a width of 64. For
    * audio the width is 64 × (Tempo / 10), which Render divides back to 64. Other references keep
    * the old pattern, which is removed only if now unused.
    */
   public void ReNewPattern(Reference reference)
   {
      // create an empty pattern of the same type
      Track inTrack = reference.RefTrack;
      Pattern newPattern = new Pattern();
      newPattern.PatternType = reference.RefPattern.PatternType;
      Track.AddPatternWithReference(newPattern, inTrack, false);

      newPattern.m_audio_osc = null;
      newPattern.AudioFile = null;

      reference.RefPattern = newPattern;
      reference.Width = 64;
      if (reference.RefPattern.PatternType == 1)
      {
         reference.RefPattern.OriginalWidth = (int)(64 * (SoundTracker.Tempo / 10f));
         reference.Width = reference.RefPattern.OriginalWidth;
      }

      DeleteAllUnusedPatterns();

      UpdateSelection_forTracks();
   }

   /**
    * Renders the reference's notes to a WAV file in "Audio samples" and switches this reference to
    * a new pattern built from that file. Other references to the old pattern do not change. It
    * requires an enabled track with an instrument. A taken name gets a counter appended to the
    * already extended name, so with X.wav and X1.wav present the next name tried is X12.wav.
    */
   public void ConvertToAudio(Reference reference)
   {
      if (reference.RefTrack.Enable && reference.RefTrack.Instrument != null)
      {
         String FileName = reference.RefTrack.TrackName + "_" + reference.RefPattern.Name + "_" + reference.RefTrack.Instrument;
         String inputAudio = FolderHandler.StartupPath + "Audio samples/" + FileName + ".wav";
         File file = new File(inputAudio);
         int i = 1;
         while (file.exists())
         {
            FileName = FileName + i;
            inputAudio = FolderHandler.StartupPath + "Audio samples/" + FileName + ".wav";
            file = new File(inputAudio);
            i++;
         }
         // If GenerateReference reports failure, nothing changes except the selection refresh.
         boolean generated = m_soundTracker.GenerateReference(reference, inputAudio);
         if (generated)
         {
         	// if all norm - create pattern with same data
         	Track inTrack = reference.RefTrack;
         	Pattern newPattern = new Pattern();
         	for (Note note : reference.RefPattern.m_notes)
         	{
         		Note newNote = new Note(note.Start, note.Length, note.Volyme, note.Pan, note.Note);
         		newNote.NoteFreq = note.NoteFreq;
         		newNote.NoteOctave = note.NoteOctave;
         		newPattern.m_notes.add(newNote);
			}
         	Track.AddPatternWithReference(newPattern, inTrack, false);
         	reference.RefPattern = newPattern;
         	CreateAudioToReference(reference, inputAudio);
         	DeleteAllUnusedPatterns();
         }
         UpdateSelection_forTracks();
      }
   }

   /**
    * OriginalWidth is read after CreateAudio, so the reference gets whatever width that call
    * leaves. The pattern's notes are then cleared.
    */
   public void CreateAudioToReference(Reference referenceToCreateAudio, String withAudioFile)
   {
      referenceToCreateAudio.RefPattern.CreateAudio(withAudioFile);
      referenceToCreateAudio.Width = referenceToCreateAudio.RefPattern.OriginalWidth;
      referenceToCreateAudio.RefPattern.m_notes.clear();
   }

   /**
    * Marks the pattern as audio and multiplies its width by Tempo / 10, the factor Render divides
    * audio widths by, so the drawn width stays the same. At a Tempo of 120, 64 becomes 768. Every
    * reference to the pattern takes the new width, and each call scales again.
    */
   public void SwitchToAudio(Reference reference)
   {
      reference.RefPattern.PatternType = 1;
      reference.RefPattern.OriginalWidth = (int)(reference.RefPattern.OriginalWidth * (SoundTracker.Tempo / 10f));
      for (Reference ref : Track.m_references)
      {
         if (ref.RefPattern.equals(reference.RefPattern))
         {
            ref.Width = reference.RefPattern.OriginalWidth;
         }
      }
   }

   /**
    * Returns the pattern to notes with a width of 64 for every reference to it, whatever the audio
    * width was.
    */
   public void SwitchToNotes(Reference reference)
   {
      reference.RefPattern.PatternType = 0;
      reference.RefPattern.OriginalWidth = 64;
      for (Reference ref : Track.m_references)
      {
         if (ref.RefPattern.equals(reference.RefPattern))
         {
            ref.Width = reference.RefPattern.OriginalWidth;
         }
      }
   }

   /**
    * Truncates to int, then rounds up to a multiple of 64: 100.7 gives 128, 64 stays 64 and 0
    * stays 0. A negative input rounds toward zero, since only a positive remainder adds 64.
    */
   public int AutoPaduOutPatterns(float Length)
   {
      int length = (int)Length;
      int bars = length / 64;

      bars = bars * 64;
      if (length % 64 > 0)
      {
         bars += 64;
      }
      return bars;
   }

   public void NewFile()
   {
      ProjectFormat.ResetProject();
   }

   /**
    * Resets the selection and drag data, both rooms' loop markers, zoom to 1, scroll to 0, snap to
    * 16, the panel's positions and the Reference, Pattern and Note ID counters. Notes, references
    * and patterns are left alone.
    */
   public void ResetAllShit()
   {
      // main Variables
      SelectorEnable = false;
      selectedNotes.clear();
      selectedNotesPre.clear();
      selectedReferences.clear();
      SelectorRenderable = false;
      SelectorX = 0;
      SelectorX2 = 0;
      SelectorY = 0;
      SelectorY2 = 0;

      ResetMarkers();

      Zoom_TrackRoll = 1;
      PositionX = 0;
      PositionY = 0;
      Zoom_PianoRoll = 1;
      TrackPositionX = 0;
      TrackPositionY = 0;
      SnapLevel_forTracks = 16;
      SnapLevel = 16;
      Application.This.m_panel.ResetPositions();
      Reference.SetHighestID(0);
      Pattern.SetHighestID(0);
      Note.SetHighestID(0);
   }

   /**
    * Doubles the current room's grid and wraps. The piano roll runs 2, 4, 8, 16, 32, 64, then back
    * to 2. The other rooms run 16, 32, 64, then back to 16.
    */
   public void SnapLevelNext()
   {
      if (m_room == 1)
      {
         // Max 64 - Min 2
         SnapLevel *= 2;
         if (SnapLevel > 64)
         {
            SnapLevel = 2;
         }
      }
      else
      {
         // Max 64 - Min 16
         SnapLevel_forTracks *= 2;
         if (SnapLevel_forTracks > 64)
         {
            SnapLevel_forTracks = 16;
         }
      }
   }

   /**
    * Rooms 2 and 3 share SnapLevel_forTracks. Any value without a label gives "e*".
    */
   public String GetSnapText()
   {
      if (m_room == 1)
      {
         if (SnapLevel == 64)
         {
            return "4/1";
         }
         else if (SnapLevel == 32)
         {
            return "2/1";
         }
         else if (SnapLevel == 16)
         {
            return "1/1";
         }
         else if (SnapLevel == 8)
         {
            return "1/2";
         }
         else if (SnapLevel == 4)
         {
            return "1/4";
         }
         else if (SnapLevel == 2)
         {
            return "1/8";
         }
      }

      if (m_room == 2 || m_room == 3)
      {
         if (SnapLevel_forTracks == 16)
         {
            return "Beat";
         }
         else if (SnapLevel_forTracks == 32)
         {
            return "Bar/2";
         }
         else if (SnapLevel_forTracks == 64)
         {
            return "Bar";
         }
      }

      return "e*";
   }
}
