/*
 * Runs a four-round pinyin read-aloud game in which the player must speak loudly enough to pop a
 * rising bubble. asyncLoad picks a random ba or ma syllable for each tone, shuffles them, and
 * builds the scene, sounds and speech callbacks; show starts the first bubble after a spoken
 * intro. Each round runs nextBubble, then recordStart (the horn plays the syllable, the mic rises
 * and recognition starts), and the speech callbacks drive the Volume meter and call recordOver,
 * which either advances to the next bubble or retries the same one. rightTimes, wrongTimes and
 * isExplode are the state shared across these steps and the delayed action callbacks.
 */
package com.elrotro.g516;

import cn.ayogame.utils.BaseGroup;
import cn.ayogame.utils.BaseImage;
import cn.ayogame.utils.BaseMusic;
import cn.ayogame.utils.BaseSound;
import cn.ayogame.utils.BaseSpeech;
import cn.ayogame.utils.BaseSpine;
import cn.ayogame.utils.BaseStage;
import cn.ayogame.utils.Resource;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.elrotro.UI.GameBar;
import com.elrotro.particleutil.CCParticleActor;
import com.elrotro.widget.Ribbon;

/**
 * 拼音游戏 泡泡说话
 */

public class Stage516 extends BaseStage {
    private GameBar bar;
    private BaseImage bg;

    /**
     * Counts popped bubbles and also serves as the index into data for the current round, so it
     * must only grow once a round has ended.
     */
    int rightTimes=0;
    /**
     * Failed attempts on the current bubble; it is reset when a new bubble finishes rising, and
     * any non-zero value makes recordStart play the "again" prompt.
     */
    private int wrongTimes=0;
    /**
     * Set once per bubble when the microphone volume first exceeds the meter's maximum; it stops
     * repeated explosions and is what recordOver reads to decide success.
     */
    boolean isExplode;
    BaseSound sound;
    Array<Data> data;
    private BaseSpeech speech=BaseSpeech.getInstance();
    BaseSpine bubble;
    BaseSpine explode;
    /**
     * The meter maximum is 60, so the raw speech volume must go above 60 to pop a bubble.
     */
    Volume volumeBank=new Volume((TextureAtlas) Resource.getResource().get("ch3/g516/img/volume.atlas"),60);
    BaseImage mic=new BaseImage("common/pinyin/teachStage/img/hua_tong.png");
    private BaseImage horn=new BaseImage("common/pinyin/teachStage/img/la_ba.png");

    public Stage516(String name) {
        super(name);
    }

    @Override
    public void asyncLoad() {
        data=new Array<>();
        // Each of the four entries holds one tone and chooses randomly between a ba and a ma
        // syllable; the shuffle then randomises the tone order, so sound keys and skins differ
        // between sessions.
        data.add(MathUtils.randomBoolean()?new Data("ba1","5","huang","ch3/g516/sound/svo_ba1.mp3"): new Data("ma1","9","lv","ch3/g516/sound/svo_ma1.mp3"));
        data.add(MathUtils.randomBoolean()?new Data("ba2","6","hong","ch3/g516/sound/svo_ba2.mp3"): new Data("ma2","10","huang","ch3/g516/sound/svo_ma2.mp3"));
        data.add(MathUtils.randomBoolean()?new Data("ba3","7","huang","ch3/g516/sound/svo_ba3.mp3"): new Data("ma3","11","hong","ch3/g516/sound/svo_ma3.mp3"));
        data.add(MathUtils.randomBoolean()?new Data("ba4","8","hong","ch3/g516/sound/svo_ba4.mp3"): new Data("ma4","12","lv","ch3/g516/sound/svo_ma4.mp3"));
        data.shuffle();
        initBg();
        initSound();
        initSpeech();
    }
    private void initBg(){
        bg=new BaseImage("ch3/g516/img/rgb888_bg.png");
        BaseSpine vat=new BaseSpine("ch3/g516/anim/yaog.atlas");
        vat.playAnim("idle",true);
        vat.setPosition(getWidth()/2,70);
        CCParticleActor star=new CCParticleActor("ch3/g516/anim/star.plist");
        star.setPosition(getWidth()/2,150);
        // Keeps the meter at least 188 units from the left edge, or further in when the screen's
        // left offset is larger.
        volumeBank.setPosition(getOffset(Align.left)>188?getOffset(Align.left):188,34);
        bar =new GameBar(this,0,4);

        // Mic and horn start parked with their top edge at y 0; recordStart and the result
        // callback slide them up and back to this position.
        mic.setPosition(650,0,Align.topLeft);
        horn.setPosition(1047,0,Align.topLeft);

        addActors(bg,vat,star,volumeBank, bar,mic,horn);
        //创建动画
        bubble=new BaseSpine("ch3/g516/anim/qiu_a.atlas");
        bubble.setMixTime(0f);
        explode=new BaseSpine("ch3/g516/anim/bao_fx.atlas");
        explode.setMixTime(0f);
    }
    private void initSound(){
        sound=new BaseSound(this);
        sound.add("follow","ch3/g516/sound/svo_follow.mp3");//跟我一起，念拼音
        sound.add("mic","ch3/g516/sound/sfx_mic.mp3");//拿起话筒
        sound.add("horn","ch3/g516/sound/sfx_horn.mp3");//喇叭开始
        sound.add("in","ch3/g516/sound/sfx_in.mp3");//气泡进入
        sound.add("explode","ch3/g516/sound/sfx_explode.mp3");//气泡爆炸
        sound.add("wrong","ch3/g516/sound/sfx_wrong.mp3");//发音错误音效
        sound.add("again","ch3/g516/sound/svo_again.mp3");//请你再念一遍

        // Registers each syllable's voice clip under its pyName, which recordStart later uses as
        // the key.
        for (int i = 0; i < data.size; i++) {
            sound.add(data.get(i).pyName,data.get(i).soundPath);
        }
    }

    private void initSpeech(){
        // Success is judged only by isExplode, which is set from the volume; the result and score
        // passed to result() are not read.
        BaseSpeech.OnResult result=speech.new OnResult(false,false) {

            @Override
            public void result(boolean result, int score) {
                // Drops the meter back to empty and lowers the mic, then calls recordOver after
                // one second.
                volumeBank.setVolume(0f);
                mic.addAction(Actions.moveToAligned(mic.getX(),0,Align.topLeft,0.3f));
                mic.addAction(Actions.delay(1f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        recordOver();
                    }
                })));
            }

            @Override
            public boolean onError() {
                // On a recognition error the whole prompt sequence restarts for the same bubble
                // without counting a wrong attempt.
                recordStart();
                return true;
            }

            @Override
            public void onVolumeChanged(int volume) {
                if(!isExplode){
                volumeBank.setVolume(volume);
                    // The raw volume is compared, not the clamped one, so a value of exactly 60
                    // fills the meter but does not pop the bubble.
                    if(volume>volumeBank.getMaxVolume()){
                    isExplode=true;
                    sound.play("explode",false);
                    bubble.playAnim("idle2",false);
                    explode.setPosition(bubble.getX(),bubble.getY());
                    // The explosion animation is chosen by the current entry's animName and placed
                    // at the bubble's position.
                    explode.playAnim(data.get(rightTimes).animName,false);
                    getRoot().addActorBefore(volumeBank,explode);
                }}
            }
        };
        speech.setOnResult(result);
    }
    private void nextBubble(){
        // Uses rightTimes as the index, so this must run after recordOver has incremented it.
        bubble.setSkin(data.get(rightTimes).skinName);
        bubble.setPosition(getWidth()/2,200);
        bubble.setColor(1f,1f,1f,1f);
        sound.play("in",false);
        bubble.playAnim("in",false,bubble.animRun("idle1",true));
        // The bubble rises 300 units over three seconds; only then are isExplode and wrongTimes
        // cleared and recording started, so each bubble begins with fresh state.
        bubble.addAction(Actions.sequence(Actions.moveBy(0,300,3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                isExplode=false;
                wrongTimes=0;
                recordStart();
            }
        })));
        getRoot().addActorBefore(volumeBank,bubble);
    }
    final void recordStart(){
        // The prompt delay is three seconds when a voice prompt plays first ("again" after a miss,
        // "follow" for the very first bubble), otherwise zero.
        float delay=0f;
        if(wrongTimes!=0){
            sound.play("again",false);
            delay=3f;
        }else if(rightTimes==0){
            sound.play("follow",false);
            delay=3f;
        }
        // The chain runs: wait, play the horn sound, raise the horn to 240 in 0.3s, play the
        // syllable, wait 1.5s, play the mic sound, lower the horn while raising the mic to 245,
        // then start speech recognition 0.2s later.
        horn.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                sound.play("horn",false);
                //喇叭抬起
            }
        }), Actions.moveToAligned(horn.getX(),240,Align.topLeft,0.3f), Actions.run(new Runnable() {
            @Override
            public void run() {
                sound.play(data.get(rightTimes).pyName,false);
                bubble.addAction(Actions.delay(1.5f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        //话筒抬起
                        sound.play("mic",false);
                        horn.addAction(Actions.moveToAligned(horn.getX(),0,Align.topLeft,0.3f));
                        mic.addAction(Actions.sequence( Actions.moveToAligned(mic.getX(),245,Align.topLeft,0.3f),Actions.delay(0.2f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                speech.start();
                            }
                        })) );
                    }
                })));
            }
        } ) )   );
    }
    final void recordOver(){
        // On success the bar records a right answer and the bubble fades; after two seconds the
        // game either ends, once rightTimes reaches the bar's maximum, or starts the next bubble.
        if(isExplode){
            bar.addTimes(true);
            rightTimes++;
            bubble.addAction(Actions.fadeOut(0.2f));
            bubble.addAction(Actions.delay(2f,Actions.run(new Runnable() {
                @Override
                public void run() {
                    if(rightTimes>=bar.getMaxTimes()){
                        Ribbon.show(Stage516.this);
                        getOnFinish().run();
                    }else {
                        nextBubble();
                    }
                }
            })));
        }else {
            // On failure the counter is raised first, so the recordStart that runs after the wrong
            // animation plays the "again" prompt.
            wrongTimes++;
            sound.play("wrong",false);
            bubble.playAnim("wrong", false, new Runnable() {
                @Override
                public void run() {
                    bubble.playAnim("idle1",true);
                    recordStart();
                }
            });

        }
    }
    @Override
    public void show() {
        super.show();
        // Background music plays at a quarter volume; the intro voice starts after one second and
        // the first bubble eight seconds after that.
        playBgm("ch3/g516/sound/bgm_yinliang.mp3",0.25f);
        bg.addAction(Actions.delay(1f,Actions.run(new Runnable() {
            @Override
            public void run() {
                new BaseMusic(Stage516.this,"ch3/g516/sound/lvo_begin.mp3").play(false);
                bg.addAction(Actions.delay(8f,Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        nextBubble();
                    }
                })));
            }
        })));
    }

    @Override
    public int getScore() {
        // Divides before multiplying and truncates; for example, a maximum of 4 with 3 right gives
        // 25*3 = 75, and a maximum of 3 with 2 right gives 66.
        return (int) (100f/bar.getMaxTimes()*bar.getRightTimes());
    }
    /**
     * A vertical loudness meter of 14 segments that lights from the bottom up, easing its
     * displayed level toward the last value given to setVolume instead of jumping to it.
     */
    class Volume extends BaseGroup{
        private float currentVolume;
        private float targetVolume;
        private float maxVolume;
        private BaseImage[] lines_bg;
        private BaseImage[] lines_fg;
        private float speed;
        Volume(TextureAtlas atlas,float maxVolume){
            this.maxVolume=maxVolume;
            BaseImage bg=new BaseImage(atlas.findRegion("bg"));
            setSize(bg.getWidth(),bg.getHeight());
            BaseImage point1=new BaseImage(atlas.findRegion("dian1"));
            BaseImage point2=new BaseImage(atlas.findRegion("dian2"));
            point1.setPosition(17,28);
            point2.setPosition(17,415);
            addActors(bg,point1,point2);

            // Thirteen bar segments step 25 units up from y 90 to 390; the fourteenth is the top
            // dot at y 415, over the fixed dot drawn there.
            lines_bg=new BaseImage[14];
            lines_fg=new BaseImage[14];
            for (int i = 0; i < lines_bg.length; i++) {
                if(i==lines_bg.length-1){
                    lines_bg[i]=new BaseImage(atlas.findRegion("dian2"));
                    lines_bg[i].setPosition(17,415);
                    lines_fg[i]=new BaseImage(atlas.findRegion("dian1"));
                    lines_fg[i].setPosition(17,415);
                }else {
                    lines_bg[i]=new BaseImage(atlas.findRegion("liang2"));
                    lines_bg[i].setPosition(25,i*25+90 );
                    lines_fg[i]=new BaseImage(atlas.findRegion("liang1"));
                    lines_fg[i].setPosition(25,i*25+90 );
                }
                lines_fg[i].setVisible(false);
                addActors(lines_bg[i],lines_fg[i]);
            }

            // This speed lets the meter cross its whole range in half a second; with a maximum of
            // 60 it moves 120 units per second.
            speed=maxVolume/0.5f;
        }
        void setVolume(float volume){
            targetVolume= MathUtils.clamp(volume,0,maxVolume);
        }

        float getMaxVolume() {
            return maxVolume;
        }
        @Override
        public void act(float delta) {
            super.act(delta);
            // Segments are only refreshed while the level is moving, so once current equals target
            // nothing changes; the constructor's hidden foreground covers the initial zero state.
            if(currentVolume!=targetVolume){
                if(currentVolume>targetVolume){
                    //下降
                    currentVolume-=speed* delta;
                    if(currentVolume<targetVolume){
                        currentVolume=targetVolume;
                    }
                }else {
                    currentVolume+=speed* delta;
                    if(currentVolume>targetVolume){
                        currentVolume=targetVolume;
                    }
                }
                // This is the number of lit segments, truncated; for example, a level of 30 out of
                // 60 gives 0.5*14 = 7, lighting segments 0 to 6, and only the full maximum lights
                // the top dot.
                int up=(int) ((currentVolume/maxVolume)*lines_bg.length);

                for (int i = 0; i < lines_bg.length; i++) {
                    lines_fg[i].setVisible(i<up);
                    lines_bg[i].setVisible(i>=up);
                }

            }
        }
    }
    /**
     * Holds one round's data: pyName is both the sound key and the spoken syllable, skinName picks
     * the bubble skin, animName picks the explosion animation, and soundPath is the voice clip
     * registered under pyName.
     */
    class Data{
        String pyName;String skinName;String animName;String soundPath;
        Data(String pyName,String skinName,String animName,String soundPath){
            this.pyName=pyName;
            this.skinName=skinName;
            this.animName=animName;
            this.soundPath=soundPath;
        }
    }
}
