/*
 * Draws firework bursts, each a ring of 24 coloured dots flying outward from a point and slowing
 * and fading until they vanish. launch or spawnBursts posts each burst to the view's message
 * queue. When its delay passes, the burst joins the shared list and requests a redraw. onDraw
 * advances and paints every burst, drops finished ones, and keeps requesting frames while the list
 * was non-empty at the start of the frame.
 */
package com.dorradex.rocks.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class FireworkView extends View {

    private Paint paint;
    private ArrayList<Explosion> bursts;
    private float scale;

    public FireworkView(Context context) {
        super(context);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bursts = new ArrayList<Explosion>();
        initScale();
    }

    public FireworkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bursts = new ArrayList<Explosion>();
        initScale();
    }

    public FireworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.bursts = new ArrayList<Explosion>();
        initScale();
    }

    private void initScale() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // This uses the display width, not the view width. On a 1080-pixel-wide screen scale is 1,
        // and on a 720-pixel screen it is about 0.67.
        this.scale = size.x / 1080f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The count is taken before removal, so the frame in which the last burst dies still asks
        // for one more frame. That next frame sees an empty list and stops.
        int numBursts = bursts.size();

        Iterator<Explosion> iterator = bursts.iterator();
        while (iterator.hasNext()) {
            Explosion e = iterator.next();
            e.draw(canvas);
            if (!e.alive) {
                iterator.remove();
            }
        }
        if (numBursts > 0) {
            invalidate();
        }
    }

    public void spawnBursts(Random random, int numBursts, int ySize, int xSize, int maxDelay) {
        for (int i = 0; i < numBursts; i++) {

            // Centres fall in the middle half of each axis. For example, xSize 1000 gives x in the
            // range [250, 750).
            final float x = (xSize / 2f) - (xSize / 4f) + random.nextFloat() * (xSize / 2f);
            final float y = (ySize / 2f) - (ySize / 4f) + random.nextFloat() * (ySize / 2f);
            final Explosion explosion = new Explosion(
                    x,
                    y,
                    Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255))
            );
            // The first burst is posted with no delay, and each later one waits 600 ms plus 0 to
            // maxDelay-1 ms. maxDelay must therefore be positive whenever numBursts exceeds 1, or
            // nextInt throws.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    bursts.add(explosion);
                    invalidate();
                }
            }, i == 0 ? 0 : 600 + random.nextInt(maxDelay));
        }
    }

    public void launch(Random random, int numBursts) {
        spawnBursts(random, numBursts, getHeight(), getWidth(), 2000);
    }

    public class Explosion {
        private ArrayList<Particle> particles;
        private float x, y;
        private int color;
        private boolean alive;

        public Explosion(float x, float y, int color) {
            this.alive = true;
            this.particles = new ArrayList<Particle>();
            this.x = x;
            this.y = y;
            this.color = color;
            int numPs = 24;
            for (int i = 0; i < numPs; i++) {
                // Directions are spaced 15 degrees apart, and sin and cos give a unit vector for
                // each.
                float t = 360f / numPs * i;
                t = (float) Math.toRadians(t);
                particles.add(new Particle(x, y, (float)Math.sin(t), (float)Math.cos(t)));
            }
        }

        public void draw(Canvas canvas) {
            paint.setColor(color);
            paint.setStyle(Paint.Style.FILL);

            for (Particle p : particles) {
                p.update();
                paint.setAlpha(p.alpha);
                canvas.drawCircle(p.x, p.y, 10, paint);
                // Every particle in a burst has the same tick count and therefore the same alpha,
                // so the last particle decides whether the burst is alive.
                alive = p.alpha > 0;
            }
        }

    }

    public class Particle {
        private float x, y, dx, dy, speed, maxSpeed;
        private int ticks = 0;
        public int alpha = 255;

        public Particle(float x, float y, float dx, float dy) {
            this.maxSpeed = 9f * scale;
            this.speed = maxSpeed;
            this.x = x;
            this.y = y;
            this.dx = dx;
            this.dy = dy;
        }

        public void update() {
            ticks++;
            // The drop in speed grows with the square of the tick count. With scale 1, speed
            // starts at 9 and the summed decrements 0.0002·n(n+1)(2n+1)/6 pass 9 at tick 51, where
            // speed and alpha reach 0. At tick 50 the alpha is still about 11.
            speed = Math.max(0, speed - ( ticks * ticks * 0.0002f));
            alpha = (int) ((speed / maxSpeed) * 255);
            x += speed * dx;
            y += speed * dy;
        }
    }

}
