/*
 * A five-round matching game. Each round picks a question that fills the bank skeleton's slots and
 * sets which of four choice images is correct. A click rotates the machine's cannon bone toward
 * the image and pulls the image in. A right pick shows its letter and moves to the next round. A
 * wrong pick shows the letter, then sends the image back to its slot and re-enables clicks. Touch
 * on the choices stays disabled from each click until the bank has reopened and replayed the
 * question voice.
 */
package com.elrotro.g521;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveToAligned;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.parallel;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.run;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import cn.ayogame.actions.AccelerateAction;
import cn.ayogame.utils.Base;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.attachments.RegionAttachment;
import com.elrotro.UI.GameBar;
import com.elrotro.utils.RandomUtil;
import com.elrotro.widget.Ribbon;
import com.elrotro.widget.SpineGroup;

public class Stage521 extends BaseStage {
	private BaseImage bg;
	private BaseImage[] choices;
	private SpineGroup machine;
	private SpineGroup bank;
	private Bone cannon;
	/**
	 * Index, 0 to 3, of the choice image that answers the current question.
	 */
	private int rightIndex;

	private BaseSound sound;
	private BaseMusic begin, end;

	private GameBar bar;
	private RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0,1,2,3,4});

	/**
	 * Four x,y pairs, one per choice: off-screen entry points used directly as stage coordinates.
	 */
	private float[] startVec = {414, 850, 1600, 380, 975, 900, -200, 384};
	/**
	 * Four x,y pairs for the resting slots; y is measured down from the top, so it is used as
	 * getHeight() minus the value.
	 */
	private float[] choiceVec = {471, 178, 1125, 450, 991, 168, 275, 444};

	private ClickListener listener;
	private Question[] questions;
	private int current;
	/**
	 * Count of right answers; the fifth ends the game.
	 */
	private int level;
	/**
	 * Each wrong click takes 3 points off the score.
	 */
	private int wrongTimes;

	public Stage521(String name) {
		super(name);
	}

	@Override
	public void asyncLoad() {
		bar = new GameBar(this, 0, 5);
		// The listener must exist before initChoice attaches it to every choice image.
		initListener();
		initSound();
		initQuestion();
		bg = new BaseImage("ch8/g521/img/bg.png");
		addActor(bg);

		initChoice();

		machine = new SpineGroup("ch8/g521/anim/feijiE.atlas");
		machine.setPosition(getWidth()/2, 0);
		machine.playAnim("idle", true);
		addActor(machine);

		bank = new SpineGroup("ch8/g521/anim/feijiUI.atlas");
		bank.setPosition(getWidth()/2, -30);
		bank.playAnim("idle", true);
		addActor(bank);

		// The cannon bone can only be looked up once the machine skeleton exists.
		cannon = machine.getSpine().getSkeleton().findBone("bone16");

		randomQuestion();

		// Added last so scene2d draws the bar above every other actor.
		addActor(bar);
	}

	private void randomQuestion() {
		current = util.getListRandom();
		rightIndex = questions[current].getVoiceIndex();
		// zi01 and zi02 show the question's images, and zi03 is emptied until a choice is taken
		// in.
		changeAttachment(bank, "zi01", "q02", questions[current].getWord());
		changeAttachment(bank, "zi02", "q02", questions[current].getLetter1());
		changeAttachment(bank, "zi03", "q02", null);
	}

	private void initSound() {
		begin = new BaseMusic(this, "ch8/g521/sound/lvo_begin.mp3");
		end = new BaseMusic(this, "ch8/g521/sound/lvo_end.mp3");
		sound = new BaseSound(this);
		sound.add("wrong", "ch8/g521/sound/svo_wrong.mp3");
		for(int i = 0; i < 5; i++) {
			// Builds svo_sound0 to svo_sound4, keyed "sound0" to "sound4", so "sound" + current
			// plays the voice of question current.
			sound.add("sound"+i, "ch8/g521/sound/svo_sound0.mp3".replace("sound0", "sound"+i));
		}
		sound.add("wrong1", "ch8/g521/sound/sfx_cuowu.mp3");
		sound.add("implant", "ch8/g521/sound/sfx_implant.mp3");
		sound.add("in", "ch8/g521/sound/sfx_in.mp3");
		sound.add("out", "ch8/g521/sound/sfx_out.mp3");
		sound.add("word_in", "ch8/g521/sound/sfx_word_in.mp3");
		sound.add("right", "ch8/g521/sound/sfx_right.mp3");
	}

	private void initChoice() {
		choices = new BaseImage[4];
		for(int i = 0; i < 4; i++) {
			// Loads ui_e1 to ui_e4, so choice i uses file e(i+1).
			choices[i] = new BaseImage("ch8/g521/img/ui_e1.png".replace("e1", "e"+(i+1)), TextureFilter.Linear);
			choices[i].setOrigin(Align.center);
			choices[i].setScale(0.85F);
			choices[i].setPosition(startVec[i*2], startVec[i*2+1], Align.center);
			Base.intPos(choices[i]);

			// The index stored here is what the listener compares with rightIndex.
			choices[i].setUserObject(i);
			choices[i].addListener(listener);
			// Kept untouchable until show has opened the bank and played the first question.
			choices[i].setTouchable(Touchable.disabled);
			addActor(choices[i]);
		}
	}

	private void initQuestion() {
		questions = new Question[5];
		questions[0] = new Question("ch8/g521/img/ge1_0.png", "ch8/g521/img/g.png", 0, "py_cpd0017");
		questions[1] = new Question("ch8/g521/img/ge2_0.png", "ch8/g521/img/g.png", 1, "py_cpd0018");
		questions[2] = new Question("ch8/g521/img/zh1.png", "ch8/g521/img/zh.png", 0, "py_cpd0019");
		questions[3] = new Question("ch8/g521/img/zh2.png", "ch8/g521/img/zh.png", 1, "py_cpd0020");
		// The third argument is the choice index that answers the question; here choice 3, image
		// ui_e4, is correct.
		questions[4] = new Question("ch8/g521/img/sh4.png", "ch8/g521/img/sh.png", 3, "py_cpd0022");
	}

	private void changeAttachment(SpineGroup group, String slotName, String attachmentName, String regionPath) {
		changeAttachment(group, slotName, attachmentName, regionPath, 1, new Vector2(0,0));
	}

	private void changeAttachment(SpineGroup group, String slotName, String attachmentName, String regionPath, float scale, Vector2 offset) {
		TextureRegion region;
		// A null path leaves an empty region of size 0 by 0, which blanks the slot.
		if(regionPath == null)
			region = new TextureRegion();
		else {
			// The path must already be loaded into Resource as a Texture, or this cast fails.
			Texture texture = (Texture) Resource.getResource().get(regionPath);
			texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
			region = new TextureRegion(texture);
		}
		RegionAttachment attachment = (RegionAttachment) group.getSpine().getSkeleton().getAttachment(slotName, attachmentName);
		attachment.setWidth(region.getRegionWidth());
		attachment.setHeight(region.getRegionHeight());
		attachment.setRegion(region);
		attachment.setScaleX(scale);
		attachment.setScaleY(scale);
		attachment.setX(offset.x);
		attachment.setY(offset.y);
		// The setters only store values; updateOffset recomputes the attachment's vertex offsets
		// from them.
		attachment.updateOffset();
	}

	private void initListener() {
		listener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				final BaseImage image = (BaseImage) event.getListenerActor();
				final int index = (Integer) image.getUserObject();
				// Disabling every choice first blocks further clicks while the animation sequence
				// runs.
				setTouchable(false);
				if(index == rightIndex) {
					bar.addTimes(true);
					System.out.println("right");
					// Cannon position in stage coordinates: the bone's world position offset by
					// the machine group's position.
					final Vector2 v = new Vector2(cannon.getWorldX() + machine.getX(), cannon.getWorldY() + machine.getY());
					// Angle from the positive x axis to the vector from the cannon to the image
					// centre, so an image straight above the cannon gives 90 degrees.
					float rotation = new Vector2(1,0).angle(new Vector2(image.getX(Align.center)-v.x,image.getY(Align.center)-v.y));
					image.addAction(sequence(
							BoneRotateAction.create(cannon, rotation, 180),
							run(new Runnable() {
								public void run() {
									sound.play("in", false);
									machine.playAnim("xi", true);
								}
							}),
							delay(0.7F),
							parallel(
									AccelerateAction.create(new Vector2(0, 0), v, Align.center, 0, 1.5F),
									scaleTo(0.6F, 0.6F, 1.5F),
									sequence(
											delay(1.4F),
											run(new Runnable() {@Override
												public void run() {machine.playAnim("idle", true);}})
											)
									),
									run(new Runnable() {
										public void run() {
											// The taken choice's letter goes into zi03: rightIndex
											// 2 loads e3.png.
											changeAttachment(bank, "zi03", "q02", "ch8/g521/img/e1.png".replace("e1", "e"+(rightIndex + 1)));
											sound.play("right", false);
											bank.playAnim("right", false, bank.animRun("right", false, bank.animRun("idle2", true, 0, null)));
											sound.play("sound" + current, false);
										}
									}),
									delay(4),
									run(new Runnable() {
										public void run() {
											// The 4 s delay lets the right animation and the voice
											// play before the bank closes.
											nextLevel();
										}
									})
									));
				} else {
					wrongTimes++;
					// Passes the current question's stored id to setWrong.
					setWrong(questions[current].getWrongId());
					final Vector2 v = new Vector2(cannon.getWorldX() + machine.getX(), cannon.getWorldY() + machine.getY());
					float rotation = new Vector2(1,0).angle(
							new Vector2(
									image.getX(Align.center)-v.x,
									image.getY(Align.center)-v.y
									));
					System.out.println(rotation);
					// The distance sets the return time at 2000 px/s: 800 px gives 0.4 s.
					float distance = v.dst(new Vector2(image.getX(Align.center), image.getY(Align.center)));
					final Vector2 initVec = new Vector2(image.getX(Align.center), image.getY(Align.center));
					image.addAction(sequence(
							BoneRotateAction.create(cannon, rotation, 180),
							run(new Runnable() {
								public void run() {
									sound.play("in", false);
									machine.playAnim("xi", true);
								}
							}),
							delay(0.7F),
							parallel(
									AccelerateAction.create(new Vector2(0, 0), v, Align.center, 0, 1.5F),
									scaleTo(0.6F, 0.6F, 1.5F),
									sequence(
											delay(1.4F),
											run(new Runnable() {@Override
												public void run() {machine.playAnim("idle", true);}})
											)
									),
									run(new Runnable() {
										public void run() {
											machine.playAnim("idle", true);
											changeAttachment(bank, "zi03", "q02", "ch8/g521/img/e1.png".replace("e1", "e" + (index + 1)));
											sound.play("wrong1", false);
											bank.playAnim("wrong", false, bank.animRun("idle2", true));
										}
									}),
									delay(0.9F),
									parallel(
											sequence(
													delay(0.6F),
													moveToAligned(initVec.x, initVec.y, Align.center, distance/2000)
													),
											scaleTo(0.85F, 0.85F, distance/2000)
											,
											run(new Runnable() {@Override
												public void run() {
													// This run sits inside the parallel, so it fires as
													// the return starts: the slot clears and the machine
													// plays "tu" while the image waits 0.6 s before
													// moving.
													changeAttachment(bank, "zi03", "q02", null);
													sound.play("out", false);
													machine.playAnim("tu", false, machine.animRun("idle", true));
												}})),
											run(new Runnable() {
												@Override
												public void run() {
													Base.intPos(image);
													// Clicks come back only after the image is back at
													// its slot.
													setTouchable(true);
												}
											})
											));
				}
			}
		};
	}

	private void nextLevel() {
		level++;
		if(level == 5) {
			// end
			Ribbon.show(this);
			end.play(getOnFinish());
		} else {
			// The answered image was shrunk to 0.6 and pulled to the cannon, so it is reset to
			// 0.85 at its entry point and slides back into its slot.
			final BaseImage c = choices[rightIndex];
			c.setScale(0.85F);
			c.setPosition(startVec[rightIndex*2], startVec[rightIndex*2+1], Align.center);
			c.addAction(
					sequence(
							moveToAligned(choiceVec[rightIndex*2], getHeight() - choiceVec[rightIndex*2+1], Align.center, 1F),
							run(new Runnable() {@Override
								public void run() {
									sound.play("implant", false);
								}})
							)
					);
			// Re-adding an actor that is already on the stage moves it to the top of the draw
			// order.
			addActor(c);
			bank.playAnim("close", false, new Runnable() {
				public void run() {
					// The new question is chosen while the bank is closed, so the slot change
					// happens out of sight; bg only hosts the 0.4 s delay before reopening.
					randomQuestion();
					bg.addAction(
							delay(0.4F, 
									Actions.run(bank.animRun("open", false, new Runnable() {@Override
										public void run() {
											sound.play("sound"+current, false);
											setTouchable(true);
										}})))
							);
				}
			});
		}
	}

	private void setTouchable(boolean touchable) {
		for(BaseImage c : choices) {
			c.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
		}
	}

	@Override
	public void show() {
		super.show();
		playBgm("ch8/g521/sound/bgm_e_ch2_2.mp3");
		// The opening voice plays first, then the bank opens, then the first question's voice
		// plays and clicks are enabled.
		begin.play(new Runnable() {
			public void run() {
				bank.playAnim("open", false, new Runnable() {
					public void run() {
						sound.play("sound"+current, false);
						setTouchable(true);
					}
				});
			}
		});
		// This local picker shadows the field and only staggers the entry delays in steps of 0.3
		// s.
		RandomUtil<Integer> util = new RandomUtil<Integer>(new Integer[]{0,1,2,3});
		for(int i = 0; i < choices.length; i++) {
			choices[i].addAction(
					sequence(
							delay(util.getListRandom()*0.3F),
							moveToAligned(choiceVec[i*2], getHeight() - choiceVec[i*2+1], Align.center, 1F),
							run(new Runnable() {@Override
								public void run() {
									sound.play("implant", false);
								}})
							)
					);
		}
	}


	@Override
	public int getScore() {
		// Percentage of the bar's counted times out of its maximum, minus 3 per wrong click,
		// floored at 0: 5 of 5 with 4 wrong gives 100 - 12 = 88.
		return bar.getTimes()*100/bar.getMaxTimes() - wrongTimes * 3 >= 0 ? bar.getTimes()*100/bar.getMaxTimes() - wrongTimes * 3 : 0;
	}

	/**
	 * Per-question data: word and letter image paths for bank slots zi01 and zi02, the index of
	 * the correct choice, and the id passed to setWrong on a wrong click.
	 */
	private class Question {
		String word;
		String letter1;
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
}
