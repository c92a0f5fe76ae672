/*
 * Builds a drag-and-drop spelling exercise with two questions drawn through RandomUtil. Each
 * question shows a picture above a row of letter images with one letter hidden, and four choice
 * tiles below can be dragged onto either gap. The constructor reads the question list from JSON,
 * then initQuestions lays out both rows through compose, which records each gap's drop point in
 * leftDist or rightDist, and initChoices wires every tile to one shared listener. A drop near a
 * gap stores the tile's number in indL or indR, and check compares both numbers with the
 * questions' voice indexes.
 */
package com.elrotro.g523;

import cn.ayogame.actions.AyoActions;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.Resource;

import com.alibaba.fastjson.JSONArray;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.elrotro.utils.RandomUtil;

import java.util.ArrayList;
import java.util.List;

public class Exercise3 extends Exercise {
	private TextureAtlas atlas;
	private String wordName;

	private BaseImage bg;
	private BaseImage[] choices;

	private ClickListener listener;

	private Question leftQ, rightQ;
	private List<Question> qList;
	private Vector2 leftDist, rightDist;
	private BaseImage imgL;
	private BaseImage imgR;
	/**
	 * -1 marks a side with nothing dropped on it yet; choice tiles carry the numbers 1 to 4.
	 */
	private int indL = -1, indR = -1;

	/**
	 * startL and startR are the left edges of the two letter rows, and width is the span each row
	 * is centered within; leftX/leftY and rightX/rightY are the bottom-center points of the two
	 * pictures.
	 */
	private static final float startL = 193, startR = 725, wordMargin = 50, letterMargin = 10,
			leftX = 445, leftY = 420, rightX = 979, rightY = 420, width = 503;
	// letters with a descender, drawn lower than the others
	private List<String> checkLetter = new ArrayList<>();

	public Exercise3(TextureAtlas atlas, String jsonPath, String wordName, String wrongId) {
		setWrongId(wrongId);
		// The listener must exist before initChoices attaches it to the tiles.
		initListener();
		checkLetter.add("p");
		checkLetter.add("g");
		checkLetter.add("j");
		checkLetter.add("q");
		checkLetter.add("y");
		this.atlas = atlas;
		this.wordName = wordName;
		bg = new BaseImage("ch10/g523/img/game3/bg.png");
		addActor(bg);
		FileHandle handle = Resource.getFile(jsonPath);
		String jsonString = handle.readString();
		// fastjson maps each JSON object in the array to a Question.
		qList = JSONArray.parseArray(jsonString, Question.class);

		initQuestions();
		initChoices();
	}

	private void initQuestions() {
		int length = qList.size();
		// Holds the indexes 0 to size-1 for RandomUtil; two draws give the left and right
		// question.
		Integer[] arr = new Integer[length];
		for (int i = 0; i < length; i++) {
			arr[i] = i;
		}
		RandomUtil<Integer> random = new RandomUtil<Integer>(arr);

		leftQ = qList.get(random.getListRandom());
		compose(leftQ, true);
		rightQ = qList.get(random.getListRandom());
		compose(rightQ, false);
	}

	private void compose(Question q, boolean isLeft) {
		// Puts the question name into the template path and turns '&' into '_', so the name
		// "c_a_t&d_o_g" gives "ch10/g523/img/game3/p_c_a_t_d_o_g.png".
		BaseImage img = new BaseImage("ch10/g523/img/game3/p_b_a4_b_a.png".replace("b_a4_b_a", q.getName())
				.replace("&", "_"));
		img.setPosition(isLeft ? leftX : rightX, isLeft ? leftY : rightY, Align.bottom);
		addActor(img);
		// A name separates words with '&' and letters with '_'; each letter is also an atlas
		// region name.
		String[] words = q.getName().split("&");
		BaseImage[][] letters = new BaseImage[words.length][];
		// The first pass sums the row's drawn width so it can be centered: half of each letter's
		// width (scale 0.5), plus letterMargin between letters and wordMargin between words. Two
		// words of two 40-wide letters give 4*20 + 2*10 + 50 = 150.
		float totalWidth = 0;
		for (int i = 0; i < words.length; i++) {
			String[] letterName = words[i].split("_");
			letters[i] = new BaseImage[letterName.length];
			for (int j = 0; j < letterName.length; j++) {
				letters[i][j] = new BaseImage(atlas.findRegion(letterName[j]));
				letters[i][j].setOrigin(Align.bottom);
				letters[i][j].setScale(0.5f);
				if (checkLetter.contains(letterName[j])) {
					letters[i][j].setUserObject(0);
				}
				totalWidth += letters[i][j].getWidth() / 2;
				if (j < letterName.length - 1) {
					totalWidth += letterMargin;
				}
			}
			if (i < words.length - 1) {
				totalWidth += wordMargin;
			}
		}

		// With the 150 example on the left side: 193 + (503 - 150) / 2 = 369.5.
		float startX = (isLeft ? startL : startR) + (width - totalWidth) / 2;
		int index = 0;
		for (int i = 0; i < letters.length; i++) {
			for (int j = 0; j < letters[i].length; j++) {
				boolean goDown = (letters[i][j].getUserObject() != null);
				// The origin is at the bottom and the scale is 0.5, so placing the bottom center
				// at startX + width/4 puts the scaled letter's left edge at startX. Letters with
				// descenders sit at y 283 instead of 303.
				letters[i][j].setPosition(startX + letters[i][j].getWidth() / 4, goDown ? 283 : 303,
						Align.bottom);
				addActor(letters[i][j]);
				// index counts letters across all words; the letter at answerIndex is made
				// invisible, and its bottom-center becomes that side's drop target.
				if (index == q.getAnswerIndex()) {
					letters[i][j].setColor(1, 1, 1, 0);
					if (isLeft) {
						leftDist = new Vector2(letters[i][j].getX() + letters[i][j].getWidth() / 2,
								letters[i][j].getY());
					} else {
						rightDist = new Vector2(letters[i][j].getX() + letters[i][j].getWidth() / 2,
								letters[i][j].getY());
					}
				}
				index++;
				startX += letters[i][j].getWidth() / 2;
				if (j < letters[i].length - 1) {
					startX += letterMargin;
				}
			}
			startX += wordMargin;
		}
	}

	private void initChoices() {
		choices = new BaseImage[4];
		for (int i = 0; i < 4; i++) {
			// Tiles use the regions wordName1 to wordName4, and the tile's number (user object)
			// names its sound and is the value checked as the answer.
			choices[i] = new BaseImage(atlas.findRegion(wordName + (i + 1)));
			choices[i].setPosition(430 + i * 200, 60, Align.bottom);
			choices[i].setUserObject(i + 1);
			choices[i].addListener(listener);
			addActor(choices[i]);
		}
	}

	private void initListener() {
		listener = new ClickListener() {
			BaseImage c;
			Vector2 offset = new Vector2();
			Vector2 initVec = new Vector2();

			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				// Only the first pointer starts a drag; returning false means this touch gets no
				// drag or up events.
				if (event.getPointer() > 0) {
					return false;
				}
				// Disables every tile through the overridden setTouchable until the drop
				// animation's run block turns them back on.
				setTouchable(false);
				getSound().play("pickUp", false);
				BaseImage choice = (BaseImage) event.getListenerActor();
				final int voice = (int) choice.getUserObject();
				getSound().play(wordName + voice, false);

				// A copy is dragged while the original goes transparent and stays in place.
				c = new BaseImage(choice.getDrawable());
				c.setPosition(choice.getX(), choice.getY());
				c.setOrigin(Align.bottom);
				choice.setColor(1, 1, 1, 0);
				// The grab point is kept so the copy does not jump to the touch position.
				offset.set(x, y);
				initVec.set(choice.getX(), choice.getY());
				addActor(c);
				return true;
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer) {
				Actor actor = event.getListenerActor();
				// The tile's parent is this group, so the touch point is converted into the same
				// coordinates the copy uses.
				Vector2 v = actor.localToParentCoordinates(new Vector2(x, y));
				c.setPosition(v.x - offset.x, v.y - offset.y);
			}

			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				final BaseImage choice = (BaseImage) event.getListenerActor();
				final int choiceIndex = (int) choice.getUserObject();
				// The copy's bottom-center is compared with both targets; within 50 units of both,
				// the left side wins.
				Vector2 v = new Vector2(c.getX(Align.bottom), c.getY(Align.bottom));
				float distanceL = v.dst(leftDist);
				float distanceR = v.dst(rightDist);
				Vector2 dist = null;
				final boolean isLeft = distanceL < 50;
				if (isLeft) {
					dist = leftDist;
				} else if (distanceR < 50) {
					dist = rightDist;
				}
				if (dist == null) {
					// If the drop misses both targets, the copy animates back to its start point,
					// is removed, and the original reappears.
					c.addAction(Actions.sequence(AyoActions.conSpeed(c, initVec, Align.bottomLeft, 2000), Actions.run(new Runnable() {

						@Override
						public void run() {
							getSound().play("implant", false);
							setTouchable(true);
							c.remove();
							choice.setColor(1, 1, 1, 1);
						}
					})));
				} else {
					// The tile number is recorded before the snap animation, so indL or indR
					// already holds it when check runs.
					if (isLeft) {
						indL = choiceIndex;
					} else {
						indR = choiceIndex;
					}
					// Snaps the copy onto the gap's bottom-center and shrinks it to the letters'
					// 0.5 scale over 0.1 seconds.
					c.addAction(Actions.sequence(
							Actions.parallel(Actions.moveToAligned(dist.x, dist.y, Align.bottom, 0.1f),
									Actions.scaleTo(0.5f, 0.5f, 0.1f)),
							Actions.run(new Runnable() {

								@Override
								public void run() {
									getSound().play("implant", false);
									// A previous copy on that side is removed so only the latest
									// drop shows. Because the original tile is restored, the same
									// tile can fill both sides.
									BaseImage img = isLeft ? imgL : imgR;
									if (img != null) {
										img.remove();
									}
									if (isLeft) {
										imgL = c;
									} else {
										imgR = c;
									}
									setTouchable(true);
									choice.setColor(1, 1, 1, 1);
									// Re-evaluated after every successful drop.
									setRight(check());
								}
							})));
				}

			}
		};
	}

	/**
	 * Removes the dropped copies, clears both slots and shows all tiles; the hidden letters and
	 * the chosen questions stay.
	 */
	@Override
	public void reset() {
		if (imgL != null) {
			imgL.remove();
			imgL = null;
		}
		if (imgR != null) {
			imgR.remove();
			imgR = null;
		}
		indL = -1;
		indR = -1;
		for (BaseImage c : choices) {
			c.setColor(1, 1, 1, 1);
		}
	}

	/**
	 * Extends the group's touchability to each tile's own setting.
	 */
	@Override
	public void setTouchable(boolean touchable) {
		super.setTouchable(touchable);
		for (BaseImage c : choices) {
			c.setTouchable(touchable ? Touchable.enabled : Touchable.disabled);
		}
	}

	/**
	 * True only when both sides hold the tile whose number equals their question's voice index.
	 */
	private boolean check() {
		return indL == leftQ.getVoiceIndex() && indR == rightQ.getVoiceIndex();
	}
}
