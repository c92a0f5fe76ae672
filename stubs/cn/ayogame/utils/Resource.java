/*
 * Stand-in for the cn.ayogame framework: loads assets on first use and keeps them.
 */
package cn.ayogame.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.ObjectMap;

public class Resource {
    private static final Resource resource = new Resource();
    private final ObjectMap<String, Object> assets = new ObjectMap<>();

    public static Resource getResource() {
        return resource;
    }

    /** Internal files, which fall back to the classpath. */
    public static FileHandle getFile(String path) {
        return Gdx.files.internal(path);
    }

    /** A TextureAtlas for a .atlas path, else a Texture. */
    public Object get(String path) {
        Object asset = assets.get(path);
        if (asset == null) {
            asset = path.endsWith(".atlas") ? new TextureAtlas(getFile(path)) : new Texture(getFile(path));
            assets.put(path, asset);
        }
        return asset;
    }
}
