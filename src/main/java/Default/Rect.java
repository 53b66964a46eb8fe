/*
 * Mutable integer rectangle for position and size; each setter overwrites all four fields
 * together.
 */
package Default;

public class Rect {

    public int posX, posY, width, height;

    public Rect() {
    }

    public Rect(int x, int y, int w, int h) {
        set(x, y, w, h);
    }

    /**
     * Copies the four values, so later changes to rect do not affect this rectangle.
     */
    public Rect(Rect rect) {
        set(rect);
    }

    public void set(Rect r) {
        posX = r.posX;
        posY = r.posY;
        width = r.width;
        height = r.height;
    }

    public void set(int x, int y, int w, int h) {
        posX = x;
        posY = y;
        width = w;
        height = h;
    }

    public int get_x() {
        return posX;
    }

    public int get_y() {
        return posY;
    }

    public int get_w() {
        return width;
    }

    public int get_h() {
        return height;
    }
}
