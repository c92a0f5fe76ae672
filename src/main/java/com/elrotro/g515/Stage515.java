/*
 * Runs a four-round picture quiz on a train: a locomotive pulls four coaches in from the right,
 * and each round shows a randomly drawn question's word and letter images in the open coach while
 * the player taps one of four choice images. asyncLoad builds the actors, show drives the
 * entrance, and the shared click listener checks each tap against the question. A right answer
 * flies the choice into the coach, closes it and calls nextLevel, which shifts the train left by
 * one coach or, after the fourth, drives it off. The level and current fields tie these steps
 * together, and the choices accept taps only while an answer is awaited.
 */
package com.elrotro.g515;

import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.elrotro.UI.GameBar;
import com.elrotro.utils.RandomUtil;
import com.elrotro.widget.Ribbon;
import com.elrotro.widget.SpineGroup;

public class Stage515 extends BaseStage {
	private BaseMusic start, end, begin;
	private BaseSound sound;
	/**
	 * Pool of question indices; each round draws one into current.
	 */
	private RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[] { 0, 1, 2, 3, 4, 5 });
	private BaseImage bg, bank;
	private SpineGroup loco, coach[];
	private ClickListener listener;
	private BaseImage[] choices;
	private Question[] questions;
	private GameBar bar;
	/**
	 * Index into questions and also into the word0 to word5 voice clips for the round in play.
	 */
	private int current;
	/**
	 * Coach being filled, 0 to 3; nextLevel raising it to 4 ends the game. Delayed callbacks read
	 * it when they run, so it must not change before a round's animations finish.
	 */
	private int level;
	/**
	 * Wrong taps across all rounds, each costing 3 points in getScore.
	 */
	private int wrongTimes;

	public Stage515(String name) {
		super(name);
	}

	@Override
	public void asyncLoad() {
		bar = new GameBar(this, 0, 4);
		// The listener must exist before the choices share it, and questions must be set before
		// randomQuestion writes into coach[level].
		initListener();
		initQuestion();
		initSound();
		bg = new BaseImage("ch2/g515/img/bg.png");
		addActor(bg);
		bank = new BaseImage("ch2/g515/img/bank.png");
		bank.setPosition(399, 56);
		addActor(bank);
		loco = new SpineGroup("ch2/g515/anim/huochegou.atlas");
		loco.setPosition(1495, 264);
		loco.setFlipX(true);
		loco.playAnim("idle", true);
		coach = new SpineGroup[4];
		for (int i = 0; i < 4; i++) {
			coach[i] = new SpineGroup("ch2/g515/anim/chex.atlas");
			// Coaches start at x 1850, 2250, 2650 and 3050; after the 1100-pixel entrance coach 0
			// sits at 750, and each 400-pixel shift in nextLevel brings the next coach to that
			// same spot.
			coach[i].setPosition(1850 + i * 400, 264);
			coach[i].playAnim("idle", true);
		}
		// Added back to front so each coach draws over the one behind it, with the locomotive on
		// top.
		for (int i = 3; i >= 0; i--) {
			addActor(coach[i]);
		}
		addActor(loco);
		choices = new BaseImage[4];
		for (int i = 0; i < 4; i++) {
			// The replace yields a0.png to a3.png, and the user object holds the index compared
			// with voiceIndex.
			choices[i] = new BaseImage("ch2/g515/img/a0.png".replace("a0", "a" + i));
			choices[i].setPosition(497 + i * 130, 107);
			choices[i].setUserObject(i);
			choices[i].addListener(listener);
			// Taps stay off until show's intro has voiced the word.
			choices[i].setTouchable(Touchable.disabled);
			addActor(choices[i]);
		}
		randomQuestion();
		// Added last so the bar draws above the scene.
		addActor(bar);
	}

	private void initSound() {
		begin = new BaseMusic(this, "ch2/g515/sound/lvo_begin.mp3");
		end = new BaseMusic(this, "ch2/g515/sound/lvo_end.mp3");
		start = new BaseMusic(this, "ch2/g515/sound/lvo_start.mp3");
		sound = new BaseSound(this);
		sound.add("wrong", "ch2/g515/sound/svo_wrong.mp3");
		for (int i = 0; i < 6; i++) {
			// Clips word0 to word5 pair with question indices, not with voiceIndex.
			sound.add("word" + i, "ch2/g515/sound/svo_word0.mp3".replace("word0", "word" + i));
		}
		sound.add("close", "ch2/g515/sound/sfx_close.mp3");
		sound.add("end", "ch2/g515/sound/sfx_end.mp3");
		sound.add("move", "ch2/g515/sound/sfx_move.mp3");
		sound.add("wrong1", "ch2/g515/sound/sfx_cuowu.mp3");
		sound.add("right", "ch2/g515/sound/sfx_right.mp3");
		sound.add("trainIn", "ch2/g515/sound/sfx_train_in.mp3");
		sound.add("show", "ch2/g515/sound/sfx_show.mp3");
	}

	/**
	 * One quiz item: image paths for the word and letter shown on the coach, voiceIndex is the
	 * choice index counted as correct, and wrongId goes to setWrong on a miss.
	 */
	private class Question {
		String word, letter1;
		int voiceIndex;
		String wrongId;

		public Question(String word, String letter1, int voiceIndex, String wrongId) {
			this.word = word;
			this.letter1 = letter1;
			this.voiceIndex = voiceIndex;
			this.wrongId = wrongId;
		}

		public String getWord() {
			return word;
		}

		public void setWord(String word) {
			this.word = word;
		}

		public String getLetter1() {
			return letter1;
		}

		public void setLetter1(String letter1) {
			this.letter1 = letter1;
		}

		public int getVoiceIndex() {
			return voiceIndex;
		}

		public void setVoiceIndex(int voiceIndex) {
			this.voiceIndex = voiceIndex;
		}

		public String getWrongId() {
			return wrongId;
		}

		public void setWrongId(String wrongId) {
			this.wrongId = wrongId;
		}
	}

	private void initQuestion() {
		// The first four questions use the b letter with correct choices 0 to 3; the last two use
		// m with choices 0 and 1.
		questions = new Question[6];
		questions[0] = new Question("ch2/g515/img/b0.png", "ch2/g515/img/b.png", 0, "py_cpd0005");
		questions[1] = new Question("ch2/g515/img/b1.png", "ch2/g515/img/b.png", 1, "py_cpd0006");
		questions[2] = new Question("ch2/g515/img/b2.png", "ch2/g515/img/b.png", 2, "py_cpd0007");
		questions[3] = new Question("ch2/g515/img/b3.png", "ch2/g515/img/b.png", 3, "py_cpd0008");
		questions[4] = new Question("ch2/g515/img/m0.png", "ch2/g515/img/m.png", 0, "py_cpd0001");
		questions[5] = new Question("ch2/g515/img/m1.png", "ch2/g515/img/m.png", 1, "py_cpd0002");
	}

	private void randomQuestion() {
		current = util.getListRandom();
		// Slot a01 gets the word, a02 the letter, and a03 is emptied until the right choice fills
		// it.
		changeAttachment(coach[level], "a01", "q08a", questions[current].getWord());
		changeAttachment(coach[level], "a02", "q08a", questions[current].getLetter1());
		changeAttachment(coach[level], "a03", "q08a", null);
	}

	private void changeAttachment(SpineGroup coach, String slotName, String attachmentName, String regionPath) {
		// Defaults to scale 1 and no offset.
		changeAttachment(coach, slotName, attachmentName, regionPath, 1, new Vector2(0, 0));
	}

	// A null path puts an empty region into the slot
	private void changeAttachment(SpineGroup coach, String slotName, String attachmentName, String regionPath, float scale, Vector2 offset) {
		// The slot must hold a RegionAttachment under attachmentName. updateOffset recomputes its
		// corners from size, scale and position, so it has to follow every setter.
		TextureRegion region;
		if (regionPath == null) {
			region = new TextureRegion();
		} else {
			// The texture must already be loaded in Resource under this path; linear filtering
			// keeps it smooth when drawn at 0.8.
			Texture texture = (Texture) Resource.getResource().get(regionPath);
			texture.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
			region = new TextureRegion(texture);
		}
		RegionAttachment attachment = (RegionAttachment) coach.getSpine().getSkeleton().getAttachment(slotName, attachmentName);
		attachment.setWidth(region.getRegionWidth());
		attachment.setHeight(region.getRegionHeight());
		attachment.setRegion(region);
		attachment.setScaleX(scale);
		attachment.setScaleY(scale);
		attachment.setX(offset.x);
		attachment.setY(offset.y);
		attachment.updateOffset();
	}

	private void initListener() {
		listener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// The listener is shared, so the tapped image and its index come from the event.
				final BaseImage choice = (BaseImage) event.getListenerActor();
				final int index = (Integer) choice.getUserObject();
				// Blocks taps during feedback; only the wrong path or the next coach opening turns
				// them back on.
				setTouchable(false);
				if (index == questions[current].getVoiceIndex()) {
					bar.addTimes(true);
					final SpineGroup nike = new SpineGroup("ch2/g515/anim/right.atlas");
					nike.setPosition(choice.getX(Align.center), choice.getY(Align.center));
					addActor(nike);
					nike.playAnim("idle", false, new Runnable() {
						@Override
						public void run() {
							nike.remove();
							sound.play("right", false);
							// A copy flies so the original stays in the row; a bottom origin makes
							// it shrink toward where it lands.
							BaseImage c = new BaseImage("ch2/g515/img/a0.png".replace("a0", "a" + index), Texture.TextureFilter.Linear);
							c.setPosition(choice.getX(), choice.getY());
							c.setOrigin(Align.bottom);
							addActor(c);
							// In one second the copy's bottom center reaches 864, 314 while
							// scaling to 0.8, matching the 0.8 the slot then uses, and the copy is
							// removed once the slot shows the image.
							c.addAction(Actions.sequence(Actions.parallel(Actions.moveToAligned(864, 314, Align.bottom, 1), Actions.scaleTo(0.8f, 0.8f, 1)), Actions.run(new Runnable() {
								@Override
								public void run() {
									changeAttachment(coach[level], "a03", "q08a", "ch2/g515/img/a0.png".replace("a0", "a" + index), 0.8f, new Vector2(0, 0));
									sound.play("show", false);
									final SpineGroup effect = new SpineGroup("ch2/g515/anim/quan.atlas");
									effect.setPosition(862, 341);
									effect.playAnim("idle", false, new Runnable() {
										@Override
										public void run() {
											effect.remove();
										}
									});
									addActor(effect);
									// Happy is chained through animRun and ends in looping idle.
									loco.playAnim("happy", false, loco.animRun("happy", false, new Runnable() {
										@Override
										public void run() {
											loco.playAnim("idle", true);
										}
									}));
									// After 0.3 s the word is voiced, 2 s later the coach closes
									// into looping idle3, and 1.5 s after that the next round
									// starts.
									coach[level].addAction(Actions.sequence(Actions.delay(0.3f), Actions.run(new Runnable() {
										@Override
										public void run() {
											sound.play("word" + current, false);
										}
									}), Actions.delay(2), Actions.run(new Runnable() {
										@Override
										public void run() {
											sound.play("close", false);
											// idle3 is the closed look that nextLevel reuses for
											// answered coaches.
											coach[level].playAnim("idle_close", false, coach[level].animRun("idle_down", false, coach[level].animRun("idle3", true)));
										}
									}), Actions.delay(1.5f), Actions.run(new Runnable() {
										@Override
										public void run() {
											nextLevel();
										}
									})));
								}
							}), Actions.removeActor()));
						}
					});
				} else {
					// A miss is counted for the score and reported with the question's wrongId.
					wrongTimes++;
					setWrong(questions[current].getWrongId());
					final SpineGroup xtep = new SpineGroup("ch2/g515/anim/wrong.atlas");
					xtep.setPosition(choice.getX(Align.center), choice.getY(Align.center));
					xtep.playAnim("idle", false, new Runnable() {
						@Override
						public void run() {
							xtep.remove();
							sound.play("wrong", false);
							sound.play("wrong1", false);
							choice.setOrigin(Align.center);
							// Two shakes of +5, -10 and +5 degrees end back at zero rotation, then
							// 2.2 s pass before taps return.
							choice.addAction(
									Actions.sequence(Actions.repeat(2, Actions.sequence(Actions.rotateBy(5, 0.06f), Actions.rotateBy(-10, 0.12f), Actions.rotateBy(5, 0.06f))), Actions.delay(2.2f), Actions.run(new Runnable() {
										@Override
										public void run() {
											setTouchable(true);
										}
									})));
						}
					});
					addActor(xtep);
				}
			}
		};
	}

	private void nextLevel() {
		level++;
		// After the fourth answer the train drives 1000 pixels left over 3 s, then the ribbon
		// shows and the end voice plays before getOnFinish; the choices are never re-enabled.
		if (level == 4) {
			sound.play("end", false);
			loco.playAnim("move", true);
			loco.addAction(Actions.sequence(Actions.moveBy(-1000, 0, 3), Actions.run(new Runnable() {
				@Override
				public void run() {
					Ribbon.show(Stage515.this);
					end.play(getOnFinish());
				}
			})));
			for (final SpineGroup coa : coach) {
				coa.playAnim("idle3_move", true);
				coa.addAction(Actions.moveBy(-1000, 0, 3));
			}
		} else {
			// The new question is loaded onto coach[level] while it is still rolling into place.
			randomQuestion();
			sound.play("move", false);
			loco.playAnim("move", true);
			// The 400-pixel shift equals the gap between coaches, bringing coach[level] to where
			// the previous one stood.
			loco.addAction(Actions.sequence(Actions.moveBy(-400, 0, 1), Actions.run(new Runnable() {
				@Override
				public void run() {
					loco.playAnim("stop", false, loco.animRun("idle", true));
				}
			})));
			for (int i = 0; i < 4; i++) {
				final SpineGroup coa = coach[i];
				// Coaches already answered keep the idle3 set and the rest use idle, with the
				// _move and _stop variants picked from it.
				final String s = i < level ? "idle3" : "idle";
				final int index = i;
				coa.playAnim(s + "_move", true);
				coa.addAction(Actions.sequence(Actions.moveBy(-400, 0, 1), Actions.run(new Runnable() {
					@Override
					public void run() {
						coa.playAnim(s + "_stop", false, new Runnable() {
							@Override
							public void run() {
								coa.playAnim(s, true);
								// Only this round's coach opens, half a second after stopping,
								// then voices the word and allows taps.
								if (index == level) {
									coa.addAction(Actions.delay(0.5f, Actions.run(coa.animRun("idle_open", false, new Runnable() {
										@Override
										public void run() {
											coa.playAnim("idle2", true);
											sound.play("word" + current, false);
											setTouchable(true);
										}
									}))));
								}
							}
						});
					}
				})));
			}
		}
	}

	private void setTouchable(boolean touchable) {
		for (BaseImage c : choices) {
			c.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
		}
	}

	@Override
	public void show() {
		super.show();
		playBgm("ch2/g515/sound/bgm_ch2_2.mp3");
		begin.play(new Runnable() {
			@Override
			public void run() {
				coach[0].playAnim("idle_open", false, new Runnable() {
					@Override
					public void run() {
						coach[0].playAnim("idle2", true);
						start.play(new Runnable() {
							@Override
							public void run() {
								sound.play("word" + current, false);
								setTouchable(true);
							}
						});
					}
				});
			}
		});
		sound.play("trainIn", false);
		loco.playAnim("move", true);
		loco.addAction(Actions.sequence(Actions.moveBy(-1100, 0, 3), Actions.run(new Runnable() {
			@Override
			public void run() {
				loco.playAnim("stop", false, loco.animRun("idle", true));
			}
		})));
		for (int i = 0; i < 4; i++) {
			final SpineGroup coa = coach[i];
			// level is still 0 here, so every coach uses the idle set.
			final String s = i < level ? "idle3" : "idle";
			coa.playAnim(s + "_move", true);
			coa.addAction(Actions.sequence(Actions.moveBy(-1100, 0, 3), Actions.run(new Runnable() {
				@Override
				public void run() {
					coa.playAnim(s + "_stop", false, new Runnable() {
						@Override
						public void run() {
							coa.playAnim(s, true);
						}
					});
				}
			})));
		}
	}

	@Override
	public int getScore() {
		// Bar progress as an integer-division percentage, minus 3 per miss, floored at 0; a bar at
		// 4 of 4 with two misses gives 100 - 6 = 94.
		return bar.getTimes() * 100 / bar.getMaxTimes() - wrongTimes * 3 >= 0 ? bar.getTimes() * 100 / bar.getMaxTimes() - wrongTimes * 3 : 0;
	}
}
