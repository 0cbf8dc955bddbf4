/*
 * An image view that erases parts of a copied bitmap by touch and keeps each finished stroke for
 * undo and redo. setBitmapForView copies the source into a private ARGB_8888 buffer with its own
 * canvas. onTouch clears circles of radiusCircle on that buffer, offSet pixels above the finger,
 * and gathers the stroke's points in hashSet. On lift it pushes a copy onto stack and reports the
 * stack sizes to observers. onDraw paints the buffer, plus the brush outline while isTouch is set.
 * Touches erase nothing until setBitmapForView has run, since onTouch skips while bmCanvas is
 * unset.
 */
package com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.Other

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatImageView

import com.melretec.blurphoto.blurimage.blurrypictures.dslrcamera.photoeditor.R

import java.util.Stack

class MyView : AppCompatImageView, View.OnTouchListener, Subject {
    lateinit var frame: FrameLayout
    lateinit var bitmap: Bitmap
    lateinit var bmCanvas: Canvas
    /**
     * Each entry holds the points of one finished stroke, newest on top; undoStack holds strokes
     * moved off by undo and is cleared when a new stroke starts.
     */
    val stack = Stack<HashSet<MyPoint>>()
    val undoStack = Stack<HashSet<MyPoint>>()
    /**
     * Points of the stroke in progress; MyPoint does not override equals, so repeated coordinates
     * are all kept.
     */
    val hashSet = HashSet<MyPoint>()
    lateinit var circlePath: Path
    lateinit var circlePaint: Paint
    /**
     * drawView derives the eraser shadow from this value once: 50 * 2 / 3 gives a blur of about
     * 33.3.
     */
    var radiusCircle = 50f
    private var mX = 0
    private var mY = 0
    private var isTouch = false
    /**
     * Vertical distance in pixels between the finger and the point that gets erased.
     */
    private var offSet = 0f
    private var paint = Paint()
    private var eraser = Paint()

    /**
     * One erase centre with the radius in force when it was recorded, so a replay uses each
     * point's own size.
     */
    class MyPoint(val point: Point, val size: Float)

    constructor(context: Context) : super(context) {
        drawView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        drawView()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        drawView()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun drawView() {
        isFocusable = true
        isFocusableInTouchMode = true
        setOnTouchListener(this)
        setBackgroundColor(Color.TRANSPARENT)
        circlePath = Path()
        circlePaint = Paint(Paint.ANTI_ALIAS_FLAG)
        circlePaint.color = resources.getColor(R.color.text_crop)
        circlePaint.style = Paint.Style.STROKE
        circlePaint.strokeJoin = Paint.Join.MITER
        circlePaint.strokeWidth = 8f
        eraser.alpha = 0
        eraser.strokeJoin = Paint.Join.ROUND
        eraser.strokeCap = Paint.Cap.ROUND
        // CLEAR makes each circle drawn with this paint set the buffer's pixels to fully
        // transparent, whatever the paint's colour.
        eraser.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        eraser.isAntiAlias = true
        eraser.setShadowLayer(radiusCircle * 2 / 3, 0f, 0f, Color.GRAY)

    }

    fun setBitmapForView(bm: Bitmap) {
        // The copy is mutable and has an alpha channel for erasing; it keeps the source size and
        // is drawn at 0,0 without scaling.
        this.bitmap = Bitmap.createBitmap(bm.width, bm.height, Bitmap.Config.ARGB_8888)
        bmCanvas = Canvas()
        bmCanvas.setBitmap(bitmap)
        bmCanvas.drawColor(Color.TRANSPARENT)
        bmCanvas.drawBitmap(bm, 0f, 0f, null)
        invalidate()
    }

    fun viewToSave(frame: FrameLayout) {
        this.frame = frame
    }

    fun drawAgain() {
        // Replays every stored stroke, oldest first, with the eraser at each point's recorded
        // size; it only clears pixels and never restores them.
        if (stack.isNotEmpty()) {
            for (i in stack) {
                for (j in i) {
                    bmCanvas.drawCircle(j.point.x.toFloat(), j.point.y.toFloat(), j.size, eraser)
                    circlePath.reset()

                }
            }
            invalidate()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun sizeOfEraser(radiusCircle: Float) {
        circlePath.reset()
        this.radiusCircle = radiusCircle
        // Previews the brush as a circle at the view centre with a 3 pixel dot; onDraw shows it
        // only while isTouch is set, for example after showEraser.
        circlePath.addCircle(width / 2f, height / 2f, this.radiusCircle, Path.Direction.CW)
        circlePath.addCircle(width / 2f, height / 2f, 3f, Path.Direction.CW)
        invalidate()
    }

    fun showEraser() {
        isTouch = true
    }

    @SuppressLint("ClickableViewAccessibility")
    fun hideEraser() {
        circlePath.reset()
        isTouch = false
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun changeOffset(offSet: Float) {
        circlePath.reset()
        this.offSet = offSet
        // The circle sits offSet above the centre dot: offSet 100 in a view 1000 high puts the
        // circle at y 400 and the dot at 500.
        circlePath.addCircle(width / 2f, height / 2f - this.offSet, radiusCircle, Path.Direction.CW)
        circlePath.addCircle(width / 2f, height / 2f, 3f, Path.Direction.CW)
        invalidate()
    }


    fun undo(): Boolean {
        // Returns false when there is no stroke to move; the bitmap is not redrawn and observers
        // are not told.
        if (stack.isNotEmpty()) {
            undoStack.push(stack.pop())
            return true
        }
        return false
    }

    fun redo(): Boolean {
        if (undoStack.isNotEmpty()) {
            stack.push(undoStack.pop())
            return true
        }
        return false
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Log.d("MyView", isTouch.toString())
        // Nothing is drawn before setBitmapForView has created the buffer.
        if (::bitmap.isInitialized) {
            canvas.drawBitmap(bitmap, 0f, 0f, paint)
            if (isTouch) {
                canvas.drawPath(circlePath, circlePaint)
            }
        }

    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        val x: Float = event.x
        // the erased point sits offSet above the finger
        val y: Float = event.y - offSet
        if (::bmCanvas.isInitialized) {
            // This runs for every action, ACTION_UP included, before the switch below.
            bmCanvas.drawCircle(x, y, radiusCircle, eraser)
            circlePath.reset()
            circlePath.addCircle(x, y, radiusCircle, Path.Direction.CW)
            // offSet + y equals event.y, so the small dot marks the finger and the big circle
            // marks the erased spot.
            circlePath.addCircle(x, offSet + y, 3f, Path.Direction.CW)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    isTouch = true
                    // A new stroke drops the current points and the redo history.
                    hashSet.clear()
                    undoStack.clear()
                    // Coordinates are truncated to ints: x 12.8 is stored as 12.
                    hashSet.add(MyPoint(Point(x.toInt(), y.toInt()), radiusCircle))
                }
                MotionEvent.ACTION_MOVE -> {
                    hashSet.add(MyPoint(Point(x.toInt(), y.toInt()), radiusCircle))
                }
                MotionEvent.ACTION_UP -> {
                    isTouch = false
                    // hashSet is reused by the next stroke, so the stack gets a copy.
                    stack.push(HashSet(hashSet))
                    notifyObserver()
                    circlePath.reset()
                }
            }
            invalidate()

        }
        // The event is always consumed, so MOVE and UP keep arriving after DOWN.
        return true
    }

    override fun registerObserver(myObserver: MyObserver) {
        listObserver.add(myObserver)
    }

    override fun notifyObserver() {
        for (observer in listObserver) {
            observer.update(stack.size, undoStack.size)
        }
    }

    /**
     * Registration only appends, so an observer added twice is updated twice.
     */
    val listObserver = mutableListOf<MyObserver>()

}
