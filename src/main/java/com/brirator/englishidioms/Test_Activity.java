/*
 * Runs a multiple-choice quiz over the idioms of one category, chosen by the catId extra.
 * changeQuestion asks Model for the category's test items and takes the first as the answer. It
 * shows that item's meaning with the answer blanked out and lists all the items in shuffled order
 * as radio buttons, whose click handlers score the pick. Audio for the answer is cached as an mp3
 * named by its id: speakText plays the cached file or downloads it with Ion, and playMp3 prepares
 * the single shared MediaPlayer that playCorrect starts. When no items remain, the score goes to
 * Result_Activity or a completion dialog appears. The counters total and correct, the current
 * answer right and the isAnswered flag are shared by these methods.
 */
package com.brirator.englishidioms;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirator.englishidioms.db.Cat;
import com.brirator.englishidioms.db.Model;
import com.brirator.englishidioms.model.Voc;
import com.brirator.helper.AdHelper;
import com.brirator.helper.TrungstormsixHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Test_Activity extends Activity {

	/**
	 * Static, so the Model from the latest onCreate serves every method, including the click
	 * handlers built in changeQuestion.
	 */
	public static Model datasource;
	/**
	 * total counts questions shown plus wrong picks, and correct counts questions answered right;
	 * catId stays 0 when the extra is missing.
	 */
	int catId = 0, total, correct = 0;
	TextView cresult, mean;
	RelativeLayout wpmean;
	ImageView next, play;
	MediaPlayer mediaPlayer = null;
	TrungstormsixHelper helper;
	RadioGroup rdg;
	Voc right;
	/**
	 * isAnswered gates nextQuestion and is cleared for each new question.
	 */
	Boolean isAnswered = false, isPlaying = false;
	String audioPath;
	Long timeOpen;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	/**
	 * isAnswered becomes true only on a correct pick, so a question cannot be skipped until the
	 * answer is found.
	 */
	public void nextQuestion(View v) {
		if (isAnswered)
			changeQuestion();
		else {
			helper.toast("Please choose your answer first!");
		}
	}

	/**
	 * The counters must be zeroed before changeQuestion, because it adds one to total for the
	 * question it shows.
	 */
	public void resetAll() {
		total = 0;
		correct = 0;
		datasource.updateTested(0L, 0);
		changeQuestion();
	}

	public void resetAll(View v) {
		resetAll();
		// The clicked view is hidden here; changeQuestion makes the resetAll layout visible again
		// if no items remain.
		v.setVisibility(View.GONE);
	}

	public void finishTest(View v) {
		this.finish();
	}

	public void changeQuestion() {
		// An interstitial is considered only when total is even. With the default adrate of 8,
		// nextInt(6) gives 0 to 5 and t <= 2 holds for three of those, so half of these turns
		// request an ad, which iniAdListener shows once it loads.
		if (helper.isShowPopup() && total % 2 == 0) {
			int adrate = helper.getIntPref("adrate", 8) - 2;
			Random rand = new Random();
			int t = rand.nextInt(adrate);
			if (t <= 2) {
				try {
					interstitial.loadAd(adRequest);

					// Stores a time thirty seconds past this request under nextShowAd.
					helper.setLongPref("nextShowAd",
							System.currentTimeMillis() + 30000);
				} catch (Exception e) {
				}
			}
		}
		isAnswered = false;
		String summary = "";
		ArrayList<Voc> vocs = datasource.getTestVocsByCat(catId);
		isAnswered = false;
		wpmean.setVisibility(View.GONE);
		play.setVisibility(View.GONE);
		next.setVisibility(View.GONE);
		cresult.setVisibility(View.GONE);
		rdg = findViewById(R.id.answers);
		rdg.removeAllViews();
		RelativeLayout more = findViewById(R.id.resetAll);
		RelativeLayout finish = findViewById(R.id.Finish);
		play.setVisibility(View.GONE);
		TextView label = findViewById(R.id.answerLbl);
		// An empty list means the category has nothing left to test. With a score the result
		// screen opens; with none, a dialog offers to finish or to reset.
		if (vocs.size() == 0) {
			label.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
			finish.setVisibility(View.VISIBLE);
			if (total > 0) {
				Cat cat = datasource.getCatById(catId);
				Intent intent = new Intent(Test_Activity.this, Result_Activity.class);
				intent.putExtra("total", total);
				intent.putExtra("correct", correct);
				intent.putExtra("title", cat.getTitle());
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Test Completed!");
				summary = total > 0 ? ("Your score is:" + correct + "/" + total + "\n")
						: "";
				builder.setMessage(summary + "You completed all vocabularies test of this topic."
						+ "\nPlease learn and test other topic.");
				builder.setPositiveButton("OK", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Test_Activity.this.finish();
					}
				});
				builder.setNegativeButton("Reset and Test!", new AlertDialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						resetAll();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		} else {
			more.setVisibility(View.GONE);
			finish.setVisibility(View.GONE);
			wpmean.setVisibility(View.VISIBLE);
			label.setVisibility(View.VISIBLE);
			if (vocs.size() > 0) {
				// right must be set before speakText is called, because the mp3 file is named
				// after right's id, not after the text passed in.
				right = vocs.get(0);
				speakText(right.getWord());
				// With this count, a question missed once and then answered leaves total at 2 and
				// correct at 1, shown as 1/2.
				total += 1;
				// Blanks out the word itself and each <em>...</em> span so the meaning does not
				// give away the answer. The word is matched as plain text, and the non-greedy
				// match treats each span separately.
				String mr = right.getMean().replace(right.getWord(), " ____ ")
						.replaceAll("\\<em>.*?</em>", " ____ ");
				mean.setText(Html.fromHtml(helper.firstUpperCase(mr)));

				TextView result = findViewById(R.id.result);
				result.setText("Your result is: " + correct + "/" + total);

				long seed = System.nanoTime();
				// Shuffling happens after right is taken, so the answer's button can land anywhere
				// in the group.
				Collections.shuffle(vocs, new Random(seed));
				{
					for (final Voc vocab : vocs) {
						RadioButton btn = new RadioButton(this);
						btn.setText(Html.fromHtml(helper.firstUpperCase(vocab.getWord())));
						btn.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								RadioButton btn = (RadioButton) v;
								// Answers are matched by id, not by word text.
								if (vocab.getId() == right.getId()) {
									correct++;
									btn.setTextColor(Color.GREEN);
									// Disabling every button ends the question, so correct rises
									// at most once per question.
									for (int i = 0; i < rdg.getChildCount(); i++)
										((RadioButton) rdg.getChildAt(i)).setEnabled(false);
									isAnswered = true;
									if (helper.isInternetConnected()) {
										speakText(right.getWord());
									}
									cresult.setVisibility(View.VISIBLE);
									cresult.setText("Perfect ^^");
									datasource.updateTested(Long.valueOf(right.getId()), 1);
									cresult.setTextColor(0xFF799936);
									play.setVisibility(View.VISIBLE);
									next.setVisibility(View.VISIBLE);
								} else {
									// Each wrong pick adds one to total; the button is made
									// unclickable below so the same wrong pick is not counted
									// twice.
									total++;
									btn.setTextColor(Color.RED);
									cresult.setVisibility(View.VISIBLE);
									cresult.setText("Wrong Answer!!!");
									cresult.setTextColor(Color.RED);
								}
								TextView rs = findViewById(R.id.result);
								rs.setText("Your result is: " + correct + "/" + total);
								v.setClickable(false);
							}
						});
						rdg.addView(btn);
					}
				}
			}
		}
	}

	/**
	 * Starts the player that playMp3 prepared; if the player is not in a startable state, the
	 * exception hides the play control.
	 */
	public void playCorrect(View v) {
		try {
			if (!mediaPlayer.isPlaying()) {
				play.setImageResource(R.drawable.ic_audio_playing);
				mediaPlayer.start();
			}
		} catch (IllegalStateException e) {
			v.setVisibility(View.GONE);
		} catch (Exception e) {
			v.setVisibility(View.GONE);
		}
	}

	public void playMp3(String song) {

		if (!helper.isInternetConnected())
			return;
		try {
			mediaPlayer.reset();

			// The completion listener restores the idle icon that playCorrect swapped in.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					try {
						play.setImageResource(R.drawable.ic_audio_off);
						isPlaying = false;
					} catch (Exception e) {
					}

				}

			});

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(song);
			// prepareAsync returns at once and the prepared listener is empty, so sound begins
			// only when playCorrect calls start.
			mediaPlayer.prepareAsync();
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

				@Override
				public void onPrepared(MediaPlayer mp) {
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// A released player cannot be reused, so a fresh one serves the next
					// questions.
					mediaPlayer.release();
					mediaPlayer = new MediaPlayer();
					Log.e("play media", " play media error");
					return false;
				}
			});
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the interstitial as soon as a requested ad loads, so the loadAd call in changeQuestion
	 * leads straight to display.
	 */
	private AdHelper iniAdListener = new AdHelper(this, false) {
		@Override
		public void onAdLoaded() {
			interstitial.show();
			super.onAdLoaded();
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
		}

	};
	private InterstitialAd interstitial;
	private LinearLayout adLayout;
	private AdView adView;
	protected AdRequest adRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The datasource is created first because changeQuestion, called further down, reads
			// from it.
			datasource = new Model(Test_Activity.this);
		} catch (Exception e) {
		}
		helper = new TrungstormsixHelper(this);

		((MyApp) getApplicationContext()).displayInterstitial();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		catId = getIntent().getIntExtra("catId", 0);

		mean = findViewById(R.id.qmean);
		wpmean = findViewById(R.id.wpmean);

		play = findViewById(R.id.play);
		next = findViewById(R.id.next);

		cresult = findViewById(R.id.cresult);

		// The player must exist before changeQuestion runs, since its speakText call reaches
		// playMp3.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try {
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
		}

		changeQuestion();
		adView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		interstitial = new InterstitialAd(this);
		// Insert the Ad Unit ID
		interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
		interstitial.setAdListener(iniAdListener);

		timeOpen = System.currentTimeMillis();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Frees whichever player is current, the first one or the replacement made after an error.
		mediaPlayer.release();
		super.onDestroy();
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public final void speakText(String toSpeak) {
		fileDir = helper.getFileDir(this);
		// The path ties the audio to right's id, so each answer's sound is fetched once and then
		// reused from the file directory.
		audioPath = fileDir + "/" + right.getId() + ".mp3";
		File f = new File(audioPath);
		if (f.exists()) {
			playMp3(audioPath);
		} else {
			if (!helper.isInternetConnected()) {
				helper.toast("Please Connect to Internet to listen to this audio!");
				return;
			} else {
				// Spaces and newlines survive encoding, then spaces become '+' and newlines become
				// '.': "break a leg" becomes "break+a+leg".
				toSpeak = Uri.encode(toSpeak, " \n").replace(' ', '+');
				toSpeak = toSpeak.replace('\n', '.');
				downloadMp3("http://audio.example/get_audios.php?q=" + toSpeak, true);
			}
		}
	}

	String audioLink = null, fileDir = null;

	public void downloadMp3(String text, final Boolean willPlay) {
		fileDir = helper.getFileDir(this);
		audioPath = fileDir + "/" + right.getId() + ".mp3";
		try {
			// Nothing is fetched without a file directory or a connection, or when the file
			// already exists.
			if (fileDir != null && helper.isInternetConnected()) {
				File f = new File(audioPath);
				if (f.exists())
					return;
				// Ion writes the response straight into f and calls back with either an exception
				// or the file; willPlay decides whether the file is played then.
				Ion.with(this).load(text).write(f)
						.setCallback(new FutureCallback<File>() {
							@Override
							public void onCompleted(Exception e, File file) {
								// A failed or cut-off download is dropped, so a later question
								// fetches it again.
								if (e != null) {
									f.delete();
									return;
								}
								if (willPlay) {
									playMp3(audioPath);
								}
							}
						});
			}

		} catch (Exception e) {
			// Both fields are cleared after an exception; speakText and this method compute them
			// again on their next call.
			audioPath = null;
			fileDir = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
