/*
 * A rectangle node showing an image read with ImageIO from its URI. The image loads when setUri is
 * called, or on the first getImage call if none is held yet.
 */
package flush.geom;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URI;

import javax.imageio.ImageIO;

import org.joshy.util.u;

/**
 * ImageNode
 */
public class ImageNode extends RectNode {
    private BufferedImage img;
    private URI uri;

    public ImageNode() {

    }
    /**
     * Only stores the URI. Loading waits for getImage.
     */
    public ImageNode(URI uri) {
        this.uri = uri;

    }

    public URI getUri() {
        return uri;
    }

    public void setUri(URI uri) {
        this.uri = uri;
        loadImage();
    }

    public Image getImage() {
        if(img == null) {
            loadImage();
        }
        return img;
    }

    private void loadImage() {
        try {
            img = ImageIO.read(getUri().toURL());
        } catch (Exception ex) {
            u.p(ex);
        }
    }
}
