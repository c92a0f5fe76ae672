/*
 * Stand-in for the cn.ayogame framework: a scene2d image made from a path, a region or a size.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class BaseImage extends Image {

    public BaseImage() {
    }

    public BaseImage(String path) {
        super((Texture) Resource.getResource().get(path));
    }

    public BaseImage(String path, TextureFilter filter) {
        this(path);
        ((Texture) Resource.getResource().get(path)).setFilter(filter, filter);
    }

    public BaseImage(TextureRegion region) {
        super(region);
    }

    public BaseImage(Drawable drawable) {
        super(drawable);
    }

    /** A plain white image of that size. */
    public BaseImage(int width, int height) {
        super(white(width, height));
    }

    private static Texture white(int width, int height) {
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        pixmap.setColor(Color.WHITE);
        pixmap.fill();
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /** Shows the texture at that path, sized to it. */
    public void setDrawable(String path) {
        setDrawable(new TextureRegion((Texture) Resource.getResource().get(path)));
    }

    /** Shows the region, sized to it. */
    public void setDrawable(TextureRegion region) {
        setDrawable(new TextureRegionDrawable(region));
        setSize(region.getRegionWidth(), region.getRegionHeight());
    }
}
