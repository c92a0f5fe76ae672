/*
 * Shows a result panel with one button per graded item, each marked with a correct or wrong sign,
 * plus a percentage score drawn from digit images. The constructor builds the score and the
 * buttons. show re-reads the grade array, refreshes signs and score, and pops the panel in. A
 * button click passes its index to the listener set through setIrListener, and exit calls the
 * screen's onBack.
 */
package com.elrotro.g523;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseScreen;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;

public class Report extends BaseGroup {

	private BaseStage stage;
	private BaseImage exit;
	private BaseImage[] buttons;
	/**
	 * A 3x3 grid of button positions, so grade may hold at most nine entries.
	 */
	private Vector2[] btnVec = { new Vector2(125, 324), new Vector2(269, 324), new Vector2(413, 324),
			new Vector2(125, 214), new Vector2(269, 214), new Vector2(413, 214), new Vector2(125, 104),
			new Vector2(269, 104), new Vector2(413, 104) };

	private BaseImage bg;
	private BaseImage uImg, tImg, hImg;
	private BaseGroup score;
	private BaseImage[] sign;

	/**
	 * Only the caller's array reference is stored, so changes the caller makes to it appear on the
	 * next show.
	 */
	private boolean[] grade;

	public Report(BaseStage stage, boolean[] grade) {
		this.grade = grade;
		this.stage = stage;
		bg = new BaseImage("ch10/g523/img/report/score.png");
		setSize(bg.getWidth(), bg.getHeight());
		addActor(bg);
		exit = new BaseImage("ch10/g523/img/report/exit.png");
		// The exit button's top-right corner sits 20 units beyond the panel's right edge.
		exit.setPosition(getWidth() + 20, getHeight(), Align.topRight);
		exit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				BaseScreen.getScreen().onBack(true);
			}
		});
		addActor(exit);
		initScore();

		initButtons();
	}

	private void initButtons() {
		buttons = new BaseImage[grade.length];
		TextureAtlas atlas = (TextureAtlas) Resource.getResource().get("ch10/g523/img/report/button.atlas");
		for (int i = 0; i < buttons.length; i++) {
			// Button regions are named t0, t1 and so on, by grade index.
			buttons[i] = new BaseImage(atlas.findRegion("t" + i));
			buttons[i].setPosition(btnVec[i].x, btnVec[i].y);
			final int index = i;
			buttons[i].addListener(new ClickListener() {

				@Override
				public void clicked(InputEvent event, float x, float y) {
					// setIrListener must have been called before any button is clicked.
					irListener.click(index);
				}
			});
			addActor(buttons[i]);
		}
		sign = new BaseImage[grade.length];
		for (int i = 0; i < sign.length; i++) {
			sign[i] = new BaseImage();
			addActor(sign[i]);
		}
		// Signs are placed relative to the buttons, so the buttons must be positioned first.
		refreshGrade();
	}

	private void refreshGrade() {
		for (int i = 0; i < sign.length; i++) {
			// Each sign sits at its button's bottom-right corner.
			sign[i].setDrawable(grade[i] ? "ch10/g523/img/report/ui_correct.png" : "ch10/g523/img/report/ui_wrong.png");
			sign[i].setPosition(buttons[i].getX(Align.right), buttons[i].getY(Align.bottom), Align.bottomRight);
		}
	}

	private void initScore() {
		score = new BaseGroup();
		hImg = new BaseImage();
		tImg = new BaseImage();
		uImg = new BaseImage();
		score.addActors(hImg, tImg, uImg);
		setScore();
		score.setPosition(394, 466);
		addActor(score);
	}

	private void setScore() {
		int right = 0;
		for (boolean b : grade) {
			if (b) {
				right++;
			}
		}
		// Truncating integer percent: 7 right of 9 gives 700/9 = 77 (hundred 0, ten 7, one 7), and
		// 9 of 9 gives 100 (1, 0, 0). An empty grade array divides by zero.
		int score = right * 100 / grade.length;
		int hundred = score / 100;
		int ten = score % 100 / 10;
		int one = score % 10;
		TextureAtlas atlas = (TextureAtlas) Resource.getResource().get("ch10/g523/img/report/number.atlas");
		uImg.setDrawable(atlas.findRegion("s" + one));
		// Leading zeros are not drawn: the tens digit is set when there is a hundreds digit or a
		// non-zero ten.
		if (hundred != 0) {
			hImg.setDrawable(atlas.findRegion("s" + hundred));
			tImg.setDrawable(atlas.findRegion("s" + ten));
		} else {
			if (ten != 0) {
				tImg.setDrawable(atlas.findRegion("s" + ten));
			}
		}
		// Digits are laid out left to right, each starting at the previous one's width plus a
		// 5-unit margin.
		int start = 0, margin = 5;
		start += hImg.getWidth() + margin;
		tImg.setPosition(start, 0);
		start += tImg.getWidth() + margin;
		uImg.setPosition(start, 0);
	}

	public void show() {
		// On every platform except desktop, the stage's finish callback runs as soon as the report
		// is shown.
		if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
			stage.getOnFinish().run();
		}
		refreshGrade();
		setScore();
		setOrigin(Align.center);
		// Starts transparent at 0.3 scale, fades in over 0.4 seconds while growing to 1.2, then
		// settles to 1 in 0.2 seconds; touch is enabled only after the scaling ends.
		setColor(1, 1, 1, 0);
		setScale(0.3f);
		addAction(Actions.parallel(Actions.alpha(1, 0.4f), Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.4f),
				Actions.scaleTo(1, 1, 0.2f), Actions.touchable(Touchable.enabled))));
	}

	private iReportListener irListener;

	interface iReportListener {
		void click(int index);
	}

	public void setIrListener(iReportListener irListener) {
		this.irListener = irListener;
	}
}
