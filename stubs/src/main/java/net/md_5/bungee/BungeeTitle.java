package net.md_5.bungee;

import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;

/**
 * Stand-in for the BungeeCord proxy's own Title, which no registry serves. It keeps what it is
 * given; the stand-in proxy's players print it through toString.
 */
public class BungeeTitle implements Title {
    private BaseComponent[] title = new BaseComponent[0];
    private BaseComponent[] subTitle = new BaseComponent[0];
    private int stay;
    private int fadeOut;

    @Override
    public Title title(BaseComponent... text) {
        title = text;
        return this;
    }

    @Override
    public Title subTitle(BaseComponent... text) {
        subTitle = text;
        return this;
    }

    @Override
    public Title stay(int ticks) {
        stay = ticks;
        return this;
    }

    @Override
    public Title fadeOut(int ticks) {
        fadeOut = ticks;
        return this;
    }

    @Override
    public Title send(ProxiedPlayer player) {
        player.sendTitle(this);
        return this;
    }

    @Override
    public String toString() {
        return BaseComponent.toPlainText(title) + " / " + BaseComponent.toPlainText(subTitle)
                + " (stay " + stay + ", fade out " + fadeOut + ")";
    }

    /**
     * Unlike BungeeCord's own title, which accepts a single component here, this throws
     * UnsupportedOperationException. The same holds for subTitle(BaseComponent), fadeIn, clear and
     * reset below.
     */
    @Override
    public Title title(BaseComponent text) { throw new UnsupportedOperationException(); }

    @Override
    public Title subTitle(BaseComponent text) { throw new UnsupportedOperationException(); }

    @Override
    public Title fadeIn(int ticks) { throw new UnsupportedOperationException(); }

    @Override
    public Title clear() { throw new UnsupportedOperationException(); }

    @Override
    public Title reset() { throw new UnsupportedOperationException(); }
}
