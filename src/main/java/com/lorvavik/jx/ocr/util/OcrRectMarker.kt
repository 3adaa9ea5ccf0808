/*
 * Lets a user draw, resize, delete and mark non-overlapping rectangles over a mapped image.
 * Rectangles are kept in view coordinates and converted to and from source coordinates through the
 * matrix given to updateMatrix. Touches flow from InternalGestureDetector into the listener built
 * in initGestureDetector, which edits rectangles through each unit's Editor and asks
 * InternalDrawer to repaint through the init callback. Each EditableRectUnit keeps a committed
 * rect, a working copy and an optional scratch copy: edits land in the working copy at once, apply
 * commits them and updates the list and listener, and discard restores the committed state. init
 * must run before any touch, draw or openEditMode assignment.
 */
package com.lorvavik.jx.ocr.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PointF
import android.graphics.RectF
import android.view.MotionEvent
import android.view.ViewConfiguration
import kotlin.math.min
import kotlin.math.sqrt

/**
 * Holds all units in _rectUnits in insertion order, and that order decides which unit a tap hits
 * first.
 */
class OcrRectMarker {
    /**
     * Names the edge or corner a resize moves. FULL reaches the empty branch in adjustBounds, so
     * the rect stays as it was.
     */
    enum class Area {
        FULL,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        LEFT_TOP,
        RIGHT_BOTTOM,
        RIGHT_TOP,
        LEFT_BOTTOM
    }

    /**
     * Kind of the latest edit on a scratch copy; apply branches on it to add, update, report marks
     * or remove the unit.
     */
    private enum class EditState {
        CREATE,
        CHANGE,
        MARK,
        DELETE
    }

    /**
     * Plain rectangle plus mark flag. rect is a fixed instance updated in place with set, so other
     * code can hold it and compare it by identity.
     */
    open class RectUnit {
        val rect = RectF()
        var marked: Boolean = false

    }

    /**
     * Snapshot tied to an owner unit: doCopy pulls the owner's rect and flag in, and flush pushes
     * them back out. The init block copies at once, so a new copy starts equal to its owner.
     */
    private inner class CopyRectUnit(val owner: RectUnit) : RectUnit() {
        init {
            doCopy()
        }

        /**
         * Each editor call sets it on the scratch copy, and apply reads it from there.
         */
        var latestEditState: EditState = EditState.CREATE

        fun doCopy() {
            rect.set(owner.rect)
            marked = owner.marked
        }

        fun flush() {
            owner.rect.set(rect)
            owner.marked = marked
        }
    }

    /**
     * Edits one unit through a chain of three objects: the EditableRectUnit holds committed state,
     * copy is the working state, and editingCopy is a scratch copy whose owner is copy. Each call
     * rewrites copy right away, so the drawer, which paints latestCopy, shows an edit before it is
     * committed.
     */
    private inner class CopyRectUnitEditor(val copy: CopyRectUnit) : Editor {
        /**
         * Null until the first edit and again after discard; apply leaves it set.
         */
        var editingCopy: CopyRectUnit? = null

        /**
         * Every edit starts from the current working copy rather than from old scratch values, so
         * successive calls build up in copy: the block edits the scratch rect and flush writes it
         * back into copy.
         */
        private fun doFlushToCopy(editState: EditState, block: CopyRectUnit.() -> Unit) {
            // Created lazily, so a unit that has never been edited has no scratch copy and
            // latestCopy falls back to the working copy.
            val tempCopy = editingCopy ?:
                CopyRectUnit(copy).also { editingCopy = it }
            tempCopy.latestEditState = editState
            tempCopy.doCopy()
            tempCopy.block()
            tempCopy.flush()
        }

        /**
         * CREATE only sets the rect; the unit joins _rectUnits when apply runs.
         */
        override fun create(left: Float, top: Float, right: Float, bottom: Float): Editor = this
            .also { doFlushToCopy(EditState.CREATE) { rect.set(left, top, right, bottom) } }

        /**
         * adjustBounds gets the scratch rect, which is also this unit's latestCopy rect, so
         * hasIntersect skips it and the unit is never tested against itself. A rejected move
         * leaves the scratch rect as copied, so copy keeps its previous value.
         */
        override fun changeLT(x: Float, y: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.LEFT_TOP, x, y) } }

        override fun changeRT(x: Float, y: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.RIGHT_TOP, x, y) } }

        override fun changeLB(x: Float, y: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.LEFT_BOTTOM, x, y) } }

        override fun changeRB(x: Float, y: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.RIGHT_BOTTOM, x, y) } }

        override fun changeL(x: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.LEFT, x = x) } }

        override fun changeR(x: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.RIGHT, x = x) } }

        override fun changeT(y: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.TOP, y = y) } }

        override fun changeB(y: Float): Editor = this
            .also { doFlushToCopy(EditState.CHANGE) { adjustBounds(rect, Area.BOTTOM, y = y) } }

        /**
         * The empty block still records DELETE, and that is how apply knows to remove the unit.
         */
        override fun delete(): Editor = this
            .also { doFlushToCopy(EditState.DELETE) {} }

        /**
         * Inside the block this is the scratch copy, so this.marked is its flag and marked is the
         * argument.
         */
        override fun mark(marked: Boolean): Editor = this
            .also { doFlushToCopy(EditState.MARK) { this.marked = marked } }

        /**
         * Commits by flushing copy into the EditableRectUnit. If there has been no edit since
         * creation or discard, editingCopy is null and nothing happens.
         */
        override fun apply() {
            val editState = editingCopy?.latestEditState ?: return
            when (editState) {
                EditState.CREATE -> {
                    // The owner of copy is always the EditableRectUnit that built this editor, so
                    // the cast holds.
                    val current = copy.owner as EditableRectUnit
                    // The contains check means repeated CREATE commits add the unit once and
                    // report the count once.
                    if (!_rectUnits.contains(current)) {
                        copy.flush()
                        copy.latestEditState = EditState.CREATE
                        _rectUnits.add(current)
                        listener?.onRectCountChanged(_rectUnits.size)
                    }
                }
                EditState.CHANGE -> {
                    copy.flush()
                }
                EditState.MARK -> {
                    copy.flush()
                    // _markRectCount sums committed flags in the list, so it must run after the
                    // flush above.
                    listener?.onMarkCountChanged(_markRectCount)
                }
                // Removing a marked unit lowers the mark count, so both listener calls fire.
                EditState.DELETE -> {
                    copy.flush()
                    copy.latestEditState = EditState.DELETE
                    _rectUnits.remove(copy.owner as EditableRectUnit)
                    listener?.onRectCountChanged(_rectUnits.size)
                    listener?.onMarkCountChanged(_markRectCount)
                }
            }
        }

        /**
         * Drops pending edits: copy is reloaded from the committed unit, and latestCopy returns it
         * on the next draw.
         */
        override fun discard() {
            editingCopy = null
            copy.doCopy()
        }
    }

    /**
     * A rectangle the user can edit. rect is the committed state, read by hit tests, mark counting
     * and getMarkedRectList; the drawer and the overlap checks read latestCopy.
     */
    inner class EditableRectUnit : RectUnit() {
        private val _copy = CopyRectUnit(this)

        private val _copyEditor = CopyRectUnitEditor(_copy)

        val editor: Editor
            get() = _copyEditor

        /**
         * Most recent state of the unit: the scratch copy once any edit has happened, otherwise
         * the working copy.
         */
        internal val latestCopy: RectUnit
            get() = _copyEditor.editingCopy ?: _copyEditor.copy

        /**
         * Creation path used while alphaFeature is on. The first drag on an empty rect sets it the
         * same way initAdjustBounds does. After that the rect changes only through adjustBounds,
         * which skips the minimum-size rule here and may refuse the move.
         */
        private fun initAdjustBoundsAlpha(sx: Float, sy: Float, ex: Float, ey: Float) {
            // Normalizes start and end into an ordered box; sx=100, sy=200, ex=40, ey=260 gives
            // left=40, top=200, right=100, bottom=260.
            val left = if (sx < ex) sx else ex
            val right = if (sx < ex) ex else sx
            val top = if (sy < ey) sy else ey
            val bottom = if (sy < ey) ey else sy
            if (this.rect.isEmpty) {
                _computeNewRectF.set(left, top, right, bottom)
                if (!inBounds(_computeNewRectF)) return
                if (hasIntersect(this.rect, _computeNewRectF)) return
                this.rect.set(_computeNewRectF)
                // This unit has no scratch copy yet, so latestCopy is the working copy, and
                // refreshing it lets the drawer show the new rect.
                _copy.doCopy()
            } else {
                // 起点所在的角保持不动，调整其对角
                val area = when {
                    // Each branch pins the start point as one corner and takes the other corner
                    // from the current rect.
                    left == sx && top == sy -> {
                        _computeNewRectF.set(sx, sy, rect.right, rect.bottom)
                        Area.RIGHT_BOTTOM
                    }
                    right == sx && bottom == sy -> {
                        _computeNewRectF.set(rect.left, rect.top, sx, sy)
                        Area.LEFT_TOP
                    }
                    right == sx && top == sy -> {
                        _computeNewRectF.set(rect.left, sy, sx, rect.bottom)
                        Area.LEFT_BOTTOM
                    }
                    left == sx && bottom == sy -> {
                        _computeNewRectF.set(sx, rect.top, rect.right, sy)
                        Area.RIGHT_TOP
                    }
                    else -> {
                        return
                    }
                }
                // Original values of the moving corner. They are compared afterwards to tell
                // whether adjustBounds accepted a change; a move refused for overlap leaves them
                // equal.
                val originLeft = _computeNewRectF.left
                val originTop = _computeNewRectF.top
                val originRight = _computeNewRectF.right
                val originBottom = _computeNewRectF.bottom
                // Because this scratch RectF is no unit's latestCopy rect, the overlap check
                // inside skips no listed unit.
                adjustBounds(
                    _computeNewRectF,
                    area,
                    ex,
                    ey,
                    adjustMinimumRect = false
                )
                val changed = when (area) {
                    Area.RIGHT_BOTTOM -> _computeNewRectF.right != originRight || _computeNewRectF.bottom != originBottom
                    Area.LEFT_TOP -> _computeNewRectF.left != originLeft || _computeNewRectF.top != originTop
                    Area.LEFT_BOTTOM -> _computeNewRectF.left != originLeft || _computeNewRectF.bottom != originBottom
                    Area.RIGHT_TOP -> _computeNewRectF.right != originRight || _computeNewRectF.top != originTop
                    else -> false
                }
                if (changed) {
                    rect.set(_computeNewRectF)
                    _copy.doCopy()
                }
            }
        }

        /**
         * Runs on every move while a new rectangle is dragged out. The rect is replaced only when
         * the normalized drag box lies inside _bounds and overlaps no listed unit. Otherwise it
         * keeps its last accepted size, so the box stops growing at a neighbour or at the image
         * edge.
         */
        internal fun initAdjustBounds(sx: Float, sy: Float, ex: Float, ey: Float) {
            // When the global flag is on, the alpha path replaces this method entirely.
            if (alphaFeature) return initAdjustBoundsAlpha(sx, sy, ex, ey)
            val left = if (sx < ex) sx else ex
            val right = if (sx < ex) ex else sx
            val top = if (sy < ey) sy else ey
            val bottom = if (sy < ey) ey else sy
            _computeBoundsRectF.set(left, top, right, bottom)
            if (!inBounds(_computeBoundsRectF)) return
            if (hasIntersect(this.rect, _computeBoundsRectF)) return
            this.rect.set(_computeBoundsRectF)
            // Refreshes the working copy so that latestCopy, which the drawer paints, matches the
            // rect.
            _copy.doCopy()
        }
    }

    /**
     * Each change call returns the same editor for chaining. Nothing reaches the committed rect or
     * the list until apply.
     */
    interface Editor {
        fun create(left: Float, top: Float, right: Float, bottom: Float): Editor
        fun changeLT(x: Float, y: Float): Editor
        fun changeRT(x: Float, y: Float): Editor
        fun changeLB(x: Float, y: Float): Editor
        fun changeRB(x: Float, y: Float): Editor
        fun changeL(x: Float): Editor
        fun changeR(x: Float): Editor
        fun changeT(y: Float): Editor
        fun changeB(y: Float): Editor
        fun delete(): Editor
        fun mark(marked: Boolean): Editor
        fun apply()
        fun discard()
    }

    /**
     * enable gates onTouchEvent and also openEditMode, whose getter returns false while enable is
     * false.
     */
    interface GestureDetector {
        var enable: Boolean
        fun onTouchEvent(ev: MotionEvent): Boolean
    }

    /**
     * The two onThanMax callbacks fire when a new rect or a new mark is refused because its limit
     * is already reached.
     */
    interface Listener {
        fun onRectCountChanged(rectCount: Int)
        fun onMarkCountChanged(markCount: Int)
        fun onThanMaxMarkRectCount(maxMarkRectCount: Int)
        fun onThanMaxRectCount(maxRectCount: Int)
    }

    interface Drawer {
        fun draw(canvas: Canvas)
    }

    /**
     * True when the rect is at least as wide and as tall as _minimumRectBounds. It moves the
     * shared minimum rect to this rect's top-left and tests containment, so only its position is
     * overwritten. At density 2 the minimum is 144 by 44 px.
     */
    private val RectF._thanMinimumRect: Boolean
        get() = _minimumRectBounds.offsetTo(left, top).run { this@_thanMinimumRect.contains(_minimumRectBounds) }

    /**
     * True at or above the limit, so with maxRectCount 3 a fourth drawn rect is refused.
     */
    private val _thanMaxRectCount: Boolean
        get() = _rectUnits.size >= maxRectCount

    private val _thanMaxMarkRectCount: Boolean
        get() = _markRectCount >= maxMarkRectCount

    /**
     * Callback from init that the drawer calls to request a repaint. It is lateinit, so any redraw
     * before init throws.
     */
    private lateinit var _scheduleDrawObserver: (() -> Unit)

    /**
     * The icon bitmaps and their source rects are filled only in initResource; the drawer and the
     * delete hit test read them.
     */
    private lateinit var _markBmp: Bitmap

    private lateinit var _markRectSrc: RectF

    private lateinit var _markDeleteBmp: Bitmap

    private lateinit var _markDeleteRectSrc: RectF

    private lateinit var _gestureDetector: GestureDetector

    /**
     * Rect being dragged out in edit mode. It is not yet in _rectUnits, is drawn on top of the
     * listed ones, and is committed or dropped when the finger lifts.
     */
    private var _creatingEditableRectUnit: EditableRectUnit? = null

    /**
     * Selected rect in edit mode; it receives corner drags and shows the delete icon.
     */
    private var _currentEditableRectUnit: EditableRectUnit? = null

    /**
     * Corner latched on the first move of a drag and kept until up or cancel, so a drag keeps
     * resizing the same corner even after the finger leaves the handle.
     */
    private var _currentEditableRectUnitHotArea: Area? = null

    var listener: Listener? = null

    /**
     * Counts the committed flags of listed units only; marks still pending in working copies are
     * not counted.
     */
    private val _markRectCount: Int
        get() = _rectUnits.fold(0) { acc, current -> acc + if (current.marked) 1 else 0 }

    /**
     * Reads false until the gesture detector is enabled, whatever was assigned. Setting it, even
     * to the same value, clears the selected and in-progress rects and schedules a redraw.
     */
    var openEditMode: Boolean = false
        get() = _gestureDetector.enable && field
        set(value) {
            _currentEditableRectUnit = null
            _creatingEditableRectUnit = null
            field = value
            _drawer.scheduleDraw()
        }

    /**
     * Both limits are checked only on user actions; addRectUnit ignores them.
     */
    var maxRectCount: Int = Int.MAX_VALUE

    var maxMarkRectCount: Int = Int.MAX_VALUE

    /**
     * Committed units in insertion order; findRectUnitBy returns the first hit in this order.
     */
    private val _rectUnits = ArrayList<EditableRectUnit>()

    private val _drawer = InternalDrawer()

    /**
     * Matrix between source coordinates and the view coordinates in which listed units are stored.
     */
    private var _rectTransform = RectTransform()

    /**
     * Scratch rects reused by the hit, resize and icon computations. Each value lasts only until
     * the next call that uses the same rect.
     */
    private val _computeHotAreaRectF = RectF()
    private val _computeBoundsRectF = RectF()
    private val _computeMarkRectBoundsRectF = RectF()
    private val _computeMarkDeleteRectBoundsRectF = RectF()
    private val _computeNewRectF = RectF()
    /**
     * Same instance as ComputeLineF.line, so the alpha overlay draws the last guide line
     * adjustBoundsAlpha built.
     */
    private val _computeBoundsGuideLine = ComputeLineF.line

    /**
     * Handle length for a unit: half its shorter side, capped at _hotAreaLineLength. A 20 by 100
     * px rect with a 28 px cap gets 10 px.
     */
    internal val RectUnit.hotAreaLineLength: Float
        get() = (rect.run { min(width(), height()) } / 2)
            .run { min(this, _hotAreaLineLength) }

    /**
     * Defaults in px, replaced with density-scaled values in initDrawer.
     */
    private var _dashWidth: Float = 1F

    private var _hotAreaLineWidth: Float = 3F

    private var _hotAreaLineLength: Float = 14F

    /**
     * Area every rect must fit in, set by updateMatrix to the mapped source rect. While it is
     * empty, inBounds is false for any rect, so no rect can be drawn.
     */
    private var _bounds: RectF = RectF()

    /**
     * Only its width and height matter, since _thanMinimumRect keeps moving it.
     */
    private var _minimumRectBounds: RectF = RectF()

    /**
     * Destination box for the mark icon: the icon's source size clamped to the unit's size,
     * anchored at 0,0. A 30 by 100 rect with a 48 by 48 icon gives (0,0,30,48). The same shared
     * RectF is returned each time, so callers that keep it must copy it.
     */
    internal val RectUnit.markRectSrc: RectF
        get() = rect
            .run {
                Pair(width(), height())
                    .let { (width, height) ->
                        min(width, _markRectSrc.width()) to min(height, _markRectSrc.height())
                    }
            }.let {
                _computeMarkRectBoundsRectF.apply { set(0F, 0F, it.first, it.second) }
            }

    /**
     * Applies the same clamping to the delete icon, in its own shared RectF.
     */
    internal val RectUnit.markDeleteRectSrc: RectF
        get() = rect
            .run {
                Pair(width(), height())
                    .let { (width, height) ->
                        min(width, _markDeleteRectSrc.width()) to min(height, _markDeleteRectSrc.height())
                    }
            }.let {
                _computeMarkDeleteRectBoundsRectF.apply { set(0F, 0F, it.first, it.second) }
            }

    /**
     * Each step fills lateinit state read by touch, draw or openEditMode, so all of them must
     * finish before any of those runs.
     */
    fun init(
        context: Context,
        lifecycleResourceProvider: OcrLifecycleResourceProvider?,
        drawObserver: () -> Unit
    ) {
        this.initResource(lifecycleResourceProvider)
        this.initGestureDetector(context)
        this.initDrawer(context)
        this.initBounds(context)
        this._scheduleDrawObserver = drawObserver
    }

    /**
     * The stored bounds and transform come from mapping src through matrix, which writes into
     * newDst and replaces the values copied from dst. Units already listed are reverted with the
     * old matrix and mapped with the new one, so they keep their source-space position.
     */
    fun updateMatrix(matrix: Matrix, dst: RectF, src: RectF) {
        val newDst = RectF(dst)
        val newSrc = RectF(src)
        matrix.mapRect(newDst, newSrc)
        _rectTransform.set(matrix, newDst, newSrc)
        _bounds = RectF(newDst)
    }

    /**
     * Takes source coordinates and maps them to view space, then commits with two applies. CREATE
     * adds the unit and reports the count, and MARK sets the flag and reports the mark count. No
     * bounds, overlap or limit check is made here.
     */
    fun addRectUnit(marked: Boolean, left: Float, top: Float, right: Float, bottom: Float) {
        RectF()
            .also { it.set(left, top, right, bottom) }
            .also(_rectTransform::map)
            .run {
                EditableRectUnit()
                    .also {
                        it.editor
                            .create(this.left, this.top, this.right, this.bottom)
                            .apply()
                        it.editor.mark(marked).apply()
                    }
            }
    }

    val drawer: Drawer
        get() = _drawer

    val gestureDetector: GestureDetector
        get() = _gestureDetector

    /**
     * Returns copies of the committed marked rects in list order, converted back to source
     * coordinates; pending edits are not included.
     */
    fun getMarkedRectList(): List<RectF> = _rectUnits
        .filter(RectUnit::marked)
        .map { RectF(it.rect).also(_rectTransform::revert) }

    /**
     * The listener receives zero for both counts. The selected and in-progress references are left
     * as they are.
     */
    fun clear() {
        _rectUnits.clear()
        listener?.onRectCountChanged(0)
        listener?.onMarkCountChanged(0)
    }

    /**
     * Converts dp sizes to px. At density 3 the dashed outline is 1.5 px wide with 6 px dashes and
     * gaps, and the handles are 42 px long and 9 px thick.
     */
    private fun initDrawer(context: Context) {
        val density = context.resources.displayMetrics.density
        _dashWidth = density * 0.5F
        _hotAreaLineLength = density * 14
        _hotAreaLineWidth = density * 3
        _drawer.apply {
            dashPaint.apply {
                strokeWidth = _dashWidth
                pathEffect = DashPathEffect(floatArrayOf(2 * density, 2 * density), 0F)
            }
            hotAreaPaint.apply {
                strokeWidth = _hotAreaLineWidth
            }
        }
    }

    /**
     * Minimum size of a drawn or resized rect: 72 by 22 dp.
     */
    private fun initBounds(context: Context) {
        val minimumWidth = 72 * context.resources.displayMetrics.density
        val minimumHeight = 22 * context.resources.displayMetrics.density
        _minimumRectBounds.set(0F, 0F, minimumWidth, minimumHeight)
    }

    private fun initGestureDetector(context: Context) {
        _gestureDetector = InternalGestureDetector(context, object : InternalGestureDetector.Listener {
            // In edit mode the return value tells whether the press is inside _bounds. Outside
            // edit mode every press is accepted, so taps can toggle marks.
            override fun onDown(event: MotionEvent): Boolean {
                val touchX = event.x
                val touchY = event.y
                return if (openEditMode) {
                    _bounds.contains(touchX, touchY)
                } else {
                    true
                }
            }

            // Receives the stored down event, so the coordinates are where the finger went down.
            override fun onSingleTapUp(event: MotionEvent) {
                val touchX = event.x
                val touchY = event.y
                if (openEditMode) {
                    // 点击删除
                    val currentDeletableRectUnit = _currentEditableRectUnit
                    // The delete icon is tested before selection, so a tap on it removes the rect
                    // instead of reselecting it. Only the selected rect's icon is tested.
                    if (currentDeletableRectUnit != null && isTouchOnDeleteBounds(currentDeletableRectUnit, touchX, touchY)) {
                        _currentEditableRectUnit = null
                        currentDeletableRectUnit.editor.delete().apply()
                        _drawer.scheduleDraw()
                        return
                    }
                    // 点击命中的矩形块
                    findRectUnitBy(touchX, touchY)
                        ?.let {
                            // A tap on empty space finds nothing and keeps the current selection.
                            _currentEditableRectUnit = it
                            _drawer.scheduleDraw()
                        }
                } else {
                    // 检查点击是否命中矩形块
                    findRectUnitBy(touchX, touchY)
                        ?.also {
                            // 检测是否为可标记的矩形块
                            if (_thanMaxMarkRectCount && !it.marked) {
                                // Unmarking is always allowed; marking is refused once the marked
                                // count reaches the limit. With a limit of 2 and two rects marked,
                                // tapping a third only triggers this callback.
                                listener?.onThanMaxMarkRectCount(maxMarkRectCount)
                                return@also
                            }
                            // 标记矩形块
                            it.editor.mark(!it.marked).apply()
                            _drawer.scheduleDraw()
                        }
                }
            }

            // event is the stored down event and event2 the current one, so every move is computed
            // from the press point. Corner drags change only pending state, which onMoveUp
            // commits.
            override fun onMove(event: MotionEvent, event2: MotionEvent): Boolean {
                if (!openEditMode) return false
                val currentEditableRectUnit = _currentEditableRectUnit
                // The handle is found once from the press point and latched; later moves reuse it.
                val currentHotArea = _currentEditableRectUnitHotArea ?:
                    currentEditableRectUnit?.let { findTouchHotArea(it, event.x, event.y) }
                    ?.also {
                        _currentEditableRectUnitHotArea = it
                    }
                if (currentHotArea == null) {
                    // 检查点击是否命中矩形块内部
                    val hitRectUnit = findRectUnitBy(event.x, event.y)
                    // A drag that starts inside an existing rect does nothing.
                    if (hitRectUnit != null) {
                        return false
                    }
                    // A press outside every rect and every handle grows a new rect from the press
                    // point to the current point.
                    considerCreateRectUnit(event.x, event.y, event2.x, event2.y)
                    _drawer.scheduleDraw()
                    return true
                }
                when (currentHotArea) {
                    Area.LEFT_TOP -> {
                        currentEditableRectUnit?.editor?.changeLT(event2.x, event2.y)
                        _drawer.scheduleDraw()
                    }
                    Area.RIGHT_TOP -> {
                        currentEditableRectUnit?.editor?.changeRT(event2.x, event2.y)
                        _drawer.scheduleDraw()
                    }
                    Area.LEFT_BOTTOM -> {
                        currentEditableRectUnit?.editor?.changeLB(event2.x, event2.y)
                        _drawer.scheduleDraw()
                    }
                    Area.RIGHT_BOTTOM -> {
                        currentEditableRectUnit?.editor?.changeRB(event2.x, event2.y)
                        _drawer.scheduleDraw()
                    }
                    else -> {
                        return false
                    }
                }
                return true
            }

            // Ends a drag. A corner drag is committed through apply. A new rect is kept only if it
            // meets the minimum size and the count limit is not reached; it is then committed and
            // selected.
            override fun onMoveUp(event: MotionEvent, event2: MotionEvent): Boolean {
                if (!openEditMode) return false
                val creatingEditableRect = _creatingEditableRectUnit
                if (creatingEditableRect == null) {
                    val currentEditableRectUnit = _currentEditableRectUnit
                    // apply does nothing when the selected rect has no edit; the latched corner is
                    // cleared either way.
                    currentEditableRectUnit?.editor?.apply()
                    _currentEditableRectUnitHotArea = null
                } else {
                    _creatingEditableRectUnit = null
                    // A rect below the minimum size is dropped without a callback and never enters
                    // the list.
                    if (!creatingEditableRect.rect._thanMinimumRect) {
                        _drawer.scheduleDraw()
                        return true
                    }
                    if (_thanMaxRectCount) {
                        listener?.onThanMaxRectCount(maxRectCount)
                        _drawer.scheduleDraw()
                        return true
                    }
                    // initAdjustBounds set these values directly; create copies them through the
                    // editor so that apply's CREATE branch adds the unit and reports the new
                    // count.
                    creatingEditableRect.editor
                        .create(
                            creatingEditableRect.rect.left,
                            creatingEditableRect.rect.top,
                            creatingEditableRect.rect.right,
                            creatingEditableRect.rect.bottom
                        )
                        .apply()
                    _currentEditableRectUnit = creatingEditableRect
                }
                _drawer.scheduleDraw()
                return true
            }

            // Drops any in-progress rect and reverts the selected rect to its committed state.
            override fun onMoveCancel(event: MotionEvent, event2: MotionEvent): Boolean {
                // Returns true outside edit mode as well.
                if (!openEditMode) return true
                _creatingEditableRectUnit
                    ?.also {
                        _creatingEditableRectUnit = null
                    }
                val currentEditableRectUnit = _currentEditableRectUnit
                currentEditableRectUnit?.editor?.discard()
                _currentEditableRectUnitHotArea = null
                _drawer.scheduleDraw()
                return true
            }
        })
    }

    /**
     * The hit box is the clamped delete-icon size centered on the rect's center, where
     * drawMarkDeleteIcon draws it. For rect (100,100,300,200) and a 48 by 48 icon it is
     * (176,126,224,174).
     */
    private fun isTouchOnDeleteBounds(currentEditableRect: EditableRectUnit, touchX: Float, touchY: Float): Boolean {
        val markDeleteBoundsRectF = currentEditableRect.markDeleteRectSrc
            .let(::RectF)
            .apply {
                offset(-width() / 2, -height() / 2)
            }
        val rectUnitCenterX = currentEditableRect.rect.centerX()
        val rectUnitCenterY = currentEditableRect.rect.centerY()
        return markDeleteBoundsRectF
            .run {
                offset(rectUnitCenterX, rectUnitCenterY)
                contains(touchX, touchY)
            }
    }

    /**
     * Icons are loaded only when the provider and its mark are non-null. Drawing a mark or delete
     * icon, and the delete hit test, read these lateinit fields, so they need such a provider.
     */
    private fun initResource(lifecycleResourceProvider: OcrLifecycleResourceProvider?) {
        lifecycleResourceProvider
            ?.getMark()
            ?.also {
                lifecycleResourceProvider.getMarkDelete().apply {
                    _markBmp = it.first
                    _markRectSrc = it.second
                    _markDeleteBmp = this.first
                    _markDeleteRectSrc = this.second
                }
            }
    }

    /**
     * Uses committed rects and RectF.contains, which includes the left and top edges but not the
     * right and bottom ones, and is false for an empty rect.
     */
    private fun findRectUnitBy(x: Float, y: Float): EditableRectUnit? = _rectUnits
        .find { it.rect.contains(x, y) }

    /**
     * Tests four square handle zones in the order left-top, right-top, left-bottom, right-bottom.
     * The first hit wins, which matters when zones overlap on a small rect.
     */
    private fun findTouchHotArea(currentEditableRect: EditableRectUnit, x: Float, y: Float): Area? {
        val hotAreaLineLength = currentEditableRect.hotAreaLineLength
        // Builds a square of side twice the cap centered on the corner, then shifts it up and left
        // by the amount the unit's handle is shorter than the cap. With cap 28 and handle 10, the
        // top-left zone for corner (100,100) becomes (54,54,110,110).
        _computeHotAreaRectF.apply {
            setEmpty()
            offsetTo(currentEditableRect.rect.left, currentEditableRect.rect.top)
            inset(-_hotAreaLineLength, -_hotAreaLineLength)
            offset(hotAreaLineLength - _hotAreaLineLength, hotAreaLineLength - _hotAreaLineLength)
            if (contains(x, y))
                return Area.LEFT_TOP
        }
        _computeHotAreaRectF.apply {
            setEmpty()
            offsetTo(currentEditableRect.rect.right, currentEditableRect.rect.top)
            inset(-_hotAreaLineLength, -_hotAreaLineLength)
            offset(hotAreaLineLength - _hotAreaLineLength, hotAreaLineLength - _hotAreaLineLength)
            if (contains(x, y))
                return Area.RIGHT_TOP
        }
        _computeHotAreaRectF.apply {
            setEmpty()
            offsetTo(currentEditableRect.rect.left, currentEditableRect.rect.bottom)
            inset(-_hotAreaLineLength, -_hotAreaLineLength)
            offset(hotAreaLineLength - _hotAreaLineLength, hotAreaLineLength - _hotAreaLineLength)
            if (contains(x, y))
                return Area.LEFT_BOTTOM
        }
        _computeHotAreaRectF.apply {
            setEmpty()
            offsetTo(currentEditableRect.rect.right, currentEditableRect.rect.bottom)
            inset(-_hotAreaLineLength, -_hotAreaLineLength)
            offset(hotAreaLineLength - _hotAreaLineLength, hotAreaLineLength - _hotAreaLineLength)
            if (contains(x, y))
                return Area.RIGHT_BOTTOM
        }
        return null
    }

    /**
     * The in-progress unit is created once per drag and is not listed. Each move refits it to the
     * box between the press point and the current point.
     */
    private fun considerCreateRectUnit(sx: Float, sy: Float, ex: Float, ey: Float) {
        if (_creatingEditableRectUnit == null) {
            _creatingEditableRectUnit = EditableRectUnit().apply {
                marked = false
            }
        }
        _creatingEditableRectUnit?.initAdjustBounds(sx, sy, ex, ey)
    }

    /**
     * Requires full containment in _bounds.
     */
    private fun inBounds(rect: RectF): Boolean = _bounds.contains(rect)

    /**
     * Checks against each listed unit's latest state, skipping the unit whose latestCopy rect is
     * rectSrc itself. RectF.intersects needs a positive overlap, so rects sharing an edge (one
     * with right 100, the other with left 100) do not count.
     */
    private fun hasIntersect(rectSrc: RectF, rectDst: RectF): Boolean {
        val result = _rectUnits
            .any {
                val newCopy = it.latestCopy
                newCopy.rect !== rectSrc && RectF.intersects(rectDst, newCopy.rect)
            }
        return result
    }

    /**
     * For each other unit overlapping rectDst, finds where the guide line meets that unit's edges
     * and passes the point nearest the line start to the callback. With several overlaps, the last
     * unit in list order writes last.
     */
    private fun doFixIntersects(
        rectSrc: RectF,
        rectDst: RectF,
        line: ComputeLineF,
        onFindNearestIntersectionPoint: (intersection: PointF, area: Area) -> Unit
    ) {
        _rectUnits
            .filter {
                val newCopy = it.latestCopy
                newCopy.rect !== rectSrc && RectF.intersects(rectDst, newCopy.rect)
            }
            .forEach {
                val newCopy = it.latestCopy
                line.findNearestIntersectionPoint(newCopy.rect, onFindNearestIntersectionPoint)
            }
    }

    /**
     * Runs the same edge steps as adjustBounds, then draws a guide line from the original moving
     * corner or edge to the candidate position. The moved coordinates are pulled back to where
     * that line meets each overlapping unit. The final overlap check still decides whether rectSrc
     * changes.
     */
    private fun adjustBoundsAlpha(
        rectSrc: RectF,
        area: Area,
        x: Float? = null,
        y: Float? = null,
        adjustMinimumRect: Boolean = true
    ) {
        if (alphaFeature) {
            // Resets the shared points the overlay draws.
            ComputeLineF.clearPointForAlpha()
            nearestIntersectionPointForAlphaDraw = null
        }
        _computeBoundsRectF.apply { set(rectSrc) }.run {
            val line = _computeBoundsGuideLine
            when (area) {
                Area.LEFT -> {
                    // A new left is accepted only while it stays left of right; each moved edge
                    // below is guarded the same way against crossing its opposite edge.
                    x?.takeIf { it < right }?.also { left = it }
                    if (adjustMinimumRect && !_thanMinimumRect) left = right - _minimumRectBounds.width()
                    if (!inBounds(this)) left = _bounds.left
                    line.apply {
                        sx = rectSrc.left
                        sy = rectSrc.top
                        ex = left
                        ey = top
                    }
                    // For a left-edge move only the x of the intersection is used.
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        left = intersection.x
                    }
                }
                Area.TOP -> {
                    y?.takeIf { it < bottom }?.also { top = it }
                    if (adjustMinimumRect && !_thanMinimumRect) top = bottom - _minimumRectBounds.height()
                    if (!inBounds(this)) top = _bounds.top
                    line.apply {
                        sx = rectSrc.left
                        sy = rectSrc.top
                        ex = left
                        ey = top
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        top = intersection.y
                    }
                }
                Area.RIGHT -> {
                    x?.takeIf { it > left }?.also { right = it }
                    if (adjustMinimumRect && !_thanMinimumRect) right = left + _minimumRectBounds.width()
                    if (!inBounds(this)) right = _bounds.right
                    line.apply {
                        sx = rectSrc.right
                        sy = rectSrc.bottom
                        ex = right
                        ey = bottom
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        right = intersection.x
                    }
                }
                Area.BOTTOM -> {
                    y?.takeIf { it > top }?.also { bottom = it }
                    if (adjustMinimumRect && !_thanMinimumRect) bottom = top + _minimumRectBounds.height()
                    if (!inBounds(this)) bottom = _bounds.bottom
                    line.apply {
                        sx = rectSrc.right
                        sy = rectSrc.bottom
                        ex = right
                        ey = bottom
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        bottom = intersection.y
                    }
                }
                Area.LEFT_TOP -> {
                    x?.takeIf { it < right }?.also { left = it }
                    if (adjustMinimumRect && !_thanMinimumRect) left = right - _minimumRectBounds.width()
                    if (!inBounds(this)) left = _bounds.left
                    y?.takeIf { it < bottom }?.also { top = it }
                    if (adjustMinimumRect && !_thanMinimumRect) top = bottom - _minimumRectBounds.height()
                    if (!inBounds(this)) top = _bounds.top
                    line.apply {
                        sx = rectSrc.left
                        sy = rectSrc.top
                        ex = left
                        ey = top
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        left = intersection.x
                        top = intersection.y
                    }
                }
                Area.RIGHT_BOTTOM -> {
                    x?.takeIf { it > left }?.also { right = it }
                    if (adjustMinimumRect && !_thanMinimumRect) right = left + _minimumRectBounds.width()
                    if (!inBounds(this)) right = _bounds.right
                    y?.takeIf { it > top }?.also { bottom = it }
                    if (adjustMinimumRect && !_thanMinimumRect) bottom = top + _minimumRectBounds.height()
                    if (!inBounds(this)) bottom = _bounds.bottom
                    line.apply {
                        sx = rectSrc.right
                        sy = rectSrc.bottom
                        ex = right
                        ey = bottom
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        right = intersection.x
                        bottom = intersection.y
                    }
                }
                Area.RIGHT_TOP -> {
                    x?.takeIf { it > left }?.also { right = it }
                    if (adjustMinimumRect && !_thanMinimumRect) right = left + _minimumRectBounds.width()
                    if (!inBounds(this)) right = _bounds.right
                    y?.takeIf { it < bottom }?.also { top = it }
                    if (adjustMinimumRect && !_thanMinimumRect) top = bottom - _minimumRectBounds.height()
                    if (!inBounds(this)) top = _bounds.top
                    line.apply {
                        sx = rectSrc.right
                        sy = rectSrc.top
                        ex = right
                        ey = top
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        right = intersection.x
                        top = intersection.y
                    }
                }
                Area.LEFT_BOTTOM -> {
                    x?.takeIf { it < right }?.also { left = it }
                    if (adjustMinimumRect && !_thanMinimumRect) left = right - _minimumRectBounds.width()
                    if (!inBounds(this)) left = _bounds.left
                    y?.takeIf { it > top }?.also { bottom = it }
                    if (adjustMinimumRect && !_thanMinimumRect) bottom = top + _minimumRectBounds.height()
                    if (!inBounds(this)) bottom = _bounds.bottom
                    line.apply {
                        sx = rectSrc.left
                        sy = rectSrc.bottom
                        ex = left
                        ey = bottom
                    }
                    doFixIntersects(rectSrc, this, line) { intersection, _ ->
                        left = intersection.x
                        bottom = intersection.y
                    }
                }
                else -> {
                }
            }
            // If the snapped rect still overlaps a unit, rectSrc is left unchanged.
            if (hasIntersect(rectSrc, this)) return
            rectSrc.set(this)
        }
    }

    /**
     * Moves the edges named by area toward x and y, with up to three steps per edge. The value is
     * taken only if it does not cross the opposite edge. The rect is grown back to the minimum
     * size from the opposite edge when adjustMinimumRect is set. The moved edge is clamped to
     * _bounds if the rect leaves it. rectSrc is written only when the result overlaps no other
     * unit.
     */
    private fun adjustBounds(
        rectSrc: RectF,
        area: Area,
        x: Float? = null,
        y: Float? = null,
        adjustMinimumRect: Boolean = true
    ) {
        if (alphaFeature) return adjustBoundsAlpha(rectSrc, area, x, y, adjustMinimumRect)
        // Returns expect when it keeps the moving edge on its own side of actual, the opposite
        // edge; otherwise, or when expect is null, it returns null and the edge stays.
        fun checkAndGet(actual: Float, expect: Float?): Float? {
            return expect
                ?.takeIf {
                    when (area) {
                        Area.LEFT, Area.LEFT_TOP, Area.LEFT_BOTTOM -> expect < actual
                        Area.RIGHT, Area.RIGHT_TOP, Area.RIGHT_BOTTOM -> expect > actual
                        Area.TOP -> expect < actual
                        Area.BOTTOM -> expect > actual
                        else -> false
                    }
                }
        }
        // Works on the shared _computeBoundsRectF and leaves rectSrc untouched until the end.
        // Example: RIGHT_BOTTOM on (100,100,300,200) with x=150, y=120 and a 144 by 44 minimum.
        // right becomes 150, which is too narrow, so it becomes 244. bottom becomes 120, which is
        // too short, so it becomes 144. The result is (100,100,244,144) if nothing overlaps.
        _computeBoundsRectF.apply { set(rectSrc) }.run {
            when (area) {
                Area.LEFT -> {
                    checkAndGet(right, x)?.also { left = it }
                    if (adjustMinimumRect && !_thanMinimumRect) left = right - _minimumRectBounds.width()
                    // Clamping moves only this edge onto the bounds edge, so a left of -5 with a
                    // bounds left of 0 becomes 0.
                    if (!inBounds(this)) left = _bounds.left
                }
                Area.TOP -> {
                    checkAndGet(bottom, y)?.also { top = it }
                    if (adjustMinimumRect && !_thanMinimumRect) top = bottom - _minimumRectBounds.height()
                    if (!inBounds(this)) top = _bounds.top
                }
                Area.RIGHT -> {
                    checkAndGet(left, x)?.also { right = it }
                    if (adjustMinimumRect && !_thanMinimumRect) right = left + _minimumRectBounds.width()
                    if (!inBounds(this)) right = _bounds.right
                }
                Area.BOTTOM -> {
                    checkAndGet(top, y)?.also { bottom = it }
                    if (adjustMinimumRect && !_thanMinimumRect) bottom = top + _minimumRectBounds.height()
                    if (!inBounds(this)) bottom = _bounds.bottom
                }
                Area.LEFT_TOP -> {
                    checkAndGet(right, x)?.also { left = it }
                    if (adjustMinimumRect && !_thanMinimumRect) left = right - _minimumRectBounds.width()
                    if (!inBounds(this)) left = _bounds.left
                    checkAndGet(bottom, y)?.also { top = it }
                    if (adjustMinimumRect && !_thanMinimumRect) top = bottom - _minimumRectBounds.height()
                    if (!inBounds(this)) top = _bounds.top
                }
                Area.RIGHT_BOTTOM -> {
                    checkAndGet(left, x)?.also { right = it }
                    if (adjustMinimumRect && !_thanMinimumRect) right = left + _minimumRectBounds.width()
                    if (!inBounds(this)) right = _bounds.right
                    checkAndGet(top, y)?.also { bottom = it }
                    if (adjustMinimumRect && !_thanMinimumRect) bottom = top + _minimumRectBounds.height()
                    if (!inBounds(this)) bottom = _bounds.bottom
                }
                Area.RIGHT_TOP -> {
                    checkAndGet(left, x)?.also { right = it }
                    if (adjustMinimumRect && !_thanMinimumRect) right = left + _minimumRectBounds.width()
                    if (!inBounds(this)) right = _bounds.right
                    y?.takeIf { it < bottom }?.also { top = it }
                    if (adjustMinimumRect && !_thanMinimumRect) top = bottom - _minimumRectBounds.height()
                    if (!inBounds(this)) top = _bounds.top
                }
                Area.LEFT_BOTTOM -> {
                    checkAndGet(right, x)?.also { left = it }
                    if (adjustMinimumRect && !_thanMinimumRect) left = right - _minimumRectBounds.width()
                    if (!inBounds(this)) left = _bounds.left
                    y?.takeIf { it > top }?.also { bottom = it }
                    if (adjustMinimumRect && !_thanMinimumRect) bottom = top + _minimumRectBounds.height()
                    if (!inBounds(this)) bottom = _bounds.bottom
                }
                else -> {
                }
            }
            // An overlap refuses the whole move, and the caller's rect keeps its old value.
            if (hasIntersect(rectSrc, this)) return
            rectSrc.set(this)
        }
    }

    /**
     * Turns raw touches into a tap or a drag. A press stays a tap while the finger stays within
     * the touch slop. Leaving the slop, or a second finger, turns it into a drag that reports
     * move, up and cancel together with the stored down event.
     */
    private class InternalGestureDetector(
        context: Context,
        private val listener: Listener
    ) : GestureDetector {

        override var enable: Boolean = false

        /**
         * True from ACTION_DOWN until the finger leaves the slop circle or a second pointer goes
         * down.
         */
        private var mAlwaysInTapRegion = false
        private var mDownFocusX = 0f
        private var mDownFocusY = 0f
        /**
         * Kept squared so moves can be compared to a squared distance without a square root.
         */
        private var mTouchSlopSquare = 0
        /**
         * Own copy of the last down event, because the framework may reuse the event passed to
         * onTouchEvent after dispatch.
         */
        lateinit var mCurrentDownEvent: MotionEvent

        init {
            initGestureDetector(context)
        }

        private fun initGestureDetector(context: Context) {
            ViewConfiguration.get(context).apply {
                mTouchSlopSquare = scaledTouchSlop * scaledTouchSlop
            }
        }

        override fun onTouchEvent(ev: MotionEvent): Boolean {
            // A disabled detector reports every event as unhandled.
            if (!enable) return false
            val x = ev.x
            val y = ev.y
            var handled = false
            when (ev.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    mDownFocusX = x
                    mDownFocusY = y
                    mAlwaysInTapRegion = true
                    // The previous copy is recycled before being replaced, so only one stored
                    // event exists at a time.
                    if (::mCurrentDownEvent.isInitialized) mCurrentDownEvent.recycle()
                    mCurrentDownEvent = MotionEvent.obtain(ev)
                    handled = listener.onDown(ev)
                }
                MotionEvent.ACTION_POINTER_DOWN -> cancelTap()
                MotionEvent.ACTION_MOVE -> {
                    if (mAlwaysInTapRegion) {
                        val deltaX = x - mDownFocusX
                        val deltaY = y - mDownFocusY
                        val distance = deltaX * deltaX + deltaY * deltaY
                        // With an 8 px slop the limit is 64, so a move of (5,6), squared 61, is
                        // still a tap, while (6,6), squared 72, starts a drag.
                        if (distance > mTouchSlopSquare) mAlwaysInTapRegion = false else handled = true
                    }
                    if (!mAlwaysInTapRegion) {
                        // Also runs on the move that leaves the slop, so the drag starts with that
                        // move.
                        handled = listener.onMove(mCurrentDownEvent, ev)
                    }
                }
                MotionEvent.ACTION_UP -> {
                    // After a drag, up is reported as onMoveUp and its result is returned.
                    if (!mAlwaysInTapRegion) {
                        return listener.onMoveUp(
                            mCurrentDownEvent,
                            ev
                        )
                    } else if (ev.eventTime - ev.downTime < 200) {
                        // Reached only for a press that stayed within the slop and lasted under
                        // 200 ms from down. A longer press takes the next branch and returns
                        // false.
                        listener.onSingleTapUp(mCurrentDownEvent)
                    } else {
                        return handled
                    }
                    handled = true
                }
                MotionEvent.ACTION_CANCEL -> {
                    // A cancel during a drag reverts pending edits through onMoveCancel; before a
                    // drag it only ends the tap.
                    if (!mAlwaysInTapRegion) {
                        handled = listener.onMoveCancel(mCurrentDownEvent, ev)
                    } else {
                        cancelTap()
                        handled = true
                    }
                }
            }
            return handled
        }

        private fun cancelTap() {
            mAlwaysInTapRegion = false
        }

        interface Listener {
            fun onDown(event: MotionEvent): Boolean

            fun onSingleTapUp(event: MotionEvent)

            fun onMove(event: MotionEvent, event2: MotionEvent): Boolean

            fun onMoveUp(event: MotionEvent, event2: MotionEvent): Boolean

            fun onMoveCancel(event: MotionEvent, event2: MotionEvent): Boolean
        }
    }

    /**
     * Paints every listed unit and then the in-progress one, using each unit's latestCopy so
     * pending drags show at once.
     */
    inner class InternalDrawer : Drawer {

        /**
         * Reused by drawDash so no RectF is allocated per frame.
         */
        internal val drawRect = RectF()

        internal val dashPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color = Color.parseColor("#FFF8F8F8")
                style = Paint.Style.STROKE
            }

        internal val hotAreaPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color = Color.WHITE
                style = Paint.Style.STROKE
            }

        private val grayBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color = Color.parseColor("#1A091433")
                style = Paint.Style.FILL
            }

        private val markedBackgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG)
            .apply {
                color = Color.parseColor("#33FCED31")
                style = Paint.Style.FILL
            }

        /**
         * Used only by the alpha overlay, as is the green paint below.
         */
        private val alphaRedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#FF0000")
            strokeWidth = 3F
            textSize = 30F
            style = Paint.Style.FILL
        }

        private val alphaGreenPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#00FF00")
            strokeWidth = 3F
            textSize = 30F
            style = Paint.Style.FILL
        }

        /**
         * Shared by both icon draws and reset before each use.
         */
        internal val matrix = Matrix()

        /**
         * Adds antialiasing and bitmap filtering to the canvas before each icon bitmap draw.
         */
        private val drawFilter = PaintFlagsDrawFilter(
            0,
            Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
        )

        /**
         * Forwards to the observer given to init.
         */
        fun scheduleDraw() {
            _scheduleDrawObserver.invoke()
        }

        override fun draw(canvas: Canvas) {
            _rectUnits.forEach {
                drawRect(canvas, it)
            }
            _creatingEditableRectUnit?.also {
                drawRect(canvas, it)
            }
            if (alphaFeature) drawAlpha(canvas)
        }

        /**
         * Overlay for the alpha path: the four edge intersection points ComputeLineF computed last
         * and the shared guide line, each labelled with its coordinates.
         */
        private fun drawAlpha(canvas: Canvas) {
            fun check(pointF: PointF?): Boolean {
                return true
            }
            ComputeLineF.leftPoint.takeIf(::check)?.let { pointF ->
                canvas.drawCircle(pointF.x, pointF.y, 10F, alphaRedPaint)
                canvas.drawText("left(${pointF.x},${pointF.y})", pointF.x - 30, pointF.y - 10, alphaRedPaint)
            }
            ComputeLineF.topPoint.takeIf(::check)?.let { pointF ->
                canvas.drawCircle(pointF.x, pointF.y, 10F, alphaRedPaint)
                canvas.drawText("top(${pointF.x},${pointF.y})", pointF.x - 30, pointF.y - 10, alphaRedPaint)
            }
            ComputeLineF.rightPoint.takeIf(::check)?.let { pointF ->
                canvas.drawCircle(pointF.x, pointF.y, 10F, alphaRedPaint)
                canvas.drawText("right(${pointF.x},${pointF.y})", pointF.x - 30, pointF.y - 10, alphaRedPaint)
            }
            ComputeLineF.bottomPoint.takeIf(::check)?.let { pointF ->
                canvas.drawCircle(pointF.x, pointF.y, 10F, alphaRedPaint)
                canvas.drawText("bottom(${pointF.x},${pointF.y})", pointF.x - 30, pointF.y - 10, alphaRedPaint)
            }
            ComputeLineF.line.let { line ->
                canvas.drawLine(line.sx, line.sy, line.ex, line.ey, alphaGreenPaint)
                canvas.drawText("s(${line.sx},${line.sx})", line.sx - 30, line.sy + 100, alphaRedPaint)
                canvas.drawText("e(${line.ex},${line.ex})", line.ex - 30, line.ey + 150, alphaRedPaint)
            }
            nearestIntersectionPointForAlphaDraw?.let { pointF ->
                canvas.drawCircle(pointF.x, pointF.y, 10F, alphaGreenPaint)
            }
        }

        /**
         * In edit mode every rect gets the gray fill and dashed outline; the selected one adds
         * handles and the delete icon, and the in-progress one adds handles. Outside edit mode,
         * marked rects get the marked fill, outline and mark icon, and the others get the gray
         * fill and outline.
         */
        private fun drawRect(canvas: Canvas, editableRectUnit: EditableRectUnit) {
            val latestCopy = editableRectUnit.latestCopy
            val latestCopyRect = latestCopy.rect
            if (openEditMode) {
                drawGrayBackground(canvas, latestCopyRect)
                drawDash(canvas, latestCopyRect)
                if (editableRectUnit === _currentEditableRectUnit) {
                    drawHotArea(canvas, latestCopyRect, latestCopy.hotAreaLineLength)
                    drawMarkDeleteIcon(canvas, latestCopy, latestCopyRect)
                }
                if (editableRectUnit === _creatingEditableRectUnit) {
                    drawHotArea(canvas, latestCopyRect, latestCopy.hotAreaLineLength)
                }
            } else {
                if (latestCopy.marked) {
                    drawMarkedBackground(canvas, latestCopyRect)
                    drawDash(canvas, latestCopyRect)
                    drawMarkIcon(canvas, latestCopy, latestCopyRect)
                } else {
                    drawGrayBackground(canvas, latestCopyRect)
                    drawDash(canvas, latestCopyRect)
                }
            }
        }

        /**
         * Scales the full icon source into its clamped box with the aspect ratio kept. It then
         * translates the canvas so that box is centered on the rect, and save and restore undo the
         * translation.
         */
        private fun drawMarkDeleteIcon(canvas: Canvas, latest: RectUnit, latestCopyRect: RectF) {
            matrix.reset()
            matrix.setRectToRect(
                _markDeleteRectSrc,
                latest.markDeleteRectSrc,
                Matrix.ScaleToFit.CENTER
            )
            canvas.save()
            canvas.translate(latestCopyRect.centerX(), latestCopyRect.centerY())
            canvas.translate(
                -latest.markDeleteRectSrc.width() / 2,
                -latest.markDeleteRectSrc.height() / 2
            )
            canvas.setDrawFilter(drawFilter)
            canvas.drawBitmap(_markDeleteBmp, matrix, null)
            canvas.restore()
        }

        /**
         * Same placement as the delete icon, using the mark bitmap and its clamped box.
         */
        private fun drawMarkIcon(canvas: Canvas, latest: RectUnit, latestCopyRect: RectF) {
            matrix.reset()
            matrix.setRectToRect(
                _markRectSrc,
                latest.markRectSrc,
                Matrix.ScaleToFit.CENTER
            )
            canvas.save()
            canvas.translate(latestCopyRect.centerX(), latestCopyRect.centerY())
            canvas.translate(
                -latest.markRectSrc.width() / 2,
                -latest.markRectSrc.height() / 2
            )
            canvas.setDrawFilter(drawFilter)
            canvas.drawBitmap(_markBmp, matrix, null)
            canvas.restore()
        }

        private fun drawGrayBackground(canvas: Canvas, rect: RectF) {
            canvas.drawRect(rect, grayBackgroundPaint)
        }

        private fun drawMarkedBackground(canvas: Canvas, rect: RectF) {
            canvas.drawRect(rect, markedBackgroundPaint)
        }

        /**
         * Insets by half the stroke so the stroke lies inside the rect; a 1.5 px stroke is drawn
         * 0.75 px in.
         */
        private fun drawDash(canvas: Canvas, rect: RectF) {
            drawRect.apply { set(rect) }
                .run {
                    val offset = dashPaint.strokeWidth / 2
                    inset(offset, offset)
                    canvas.drawRect(this, dashPaint)
                }
        }

        /**
         * Draws four stroked squares of side hotAreaLength at the corners. The stroke is capped at
         * the rect's shorter side, so a 6 px tall rect with a 9 px stroke is drawn with 6 px.
         */
        private fun drawHotArea(
            canvas: Canvas,
            rect: RectF,
            hotAreaLength: Float
        ) {
            hotAreaPaint
                .withStrokeWidth(
                    min(
                        min(rect.width(), rect.height()),
                        hotAreaPaint.strokeWidth
                    )
                ) {
                    canvas.apply {
                        drawRect(
                            rect.left,
                            rect.top,
                            rect.left + hotAreaLength,
                            rect.top + hotAreaLength,
                            this@InternalDrawer.hotAreaPaint
                        )
                        drawRect(
                            rect.right - hotAreaLength,
                            rect.top,
                            rect.right,
                            rect.top + hotAreaLength,
                            this@InternalDrawer.hotAreaPaint

                        )
                        drawRect(
                            rect.left,
                            rect.bottom - hotAreaLength,
                            rect.left + hotAreaLength,
                            rect.bottom,
                            this@InternalDrawer.hotAreaPaint
                        )
                        drawRect(
                            rect.right - hotAreaLength,
                            rect.bottom - hotAreaLength,
                            rect.right,
                            rect.bottom,
                            this@InternalDrawer.hotAreaPaint
                        )
                    }
                }
        }

        /**
         * Sets a temporary stroke width for block and restores the previous one afterwards.
         */
        private inline fun Paint.withStrokeWidth(width: Float, block: Paint.() -> Unit) {
            val previous = strokeWidth
            strokeWidth = width
            block()
            strokeWidth = previous
        }
    }

    /**
     * Holds the matrix between source and view coordinates, plus its inverse. When the matrix
     * changes, it moves each unit's committed, working and scratch rects.
     */
    private inner class RectTransform {
        private val matrix = Matrix()

        private val dst = RectF()

        private val src = RectF()

        private val invertMatrix = Matrix()

        /**
         * Order matters: units are reverted with the old inverse before the new matrix and its
         * inverse replace it. On the first call the inverse is still the identity.
         */
        fun set(matrix: Matrix, dst: RectF, src: RectF) {
            revertList()
            this.matrix.set(matrix)
            this.dst.set(dst)
            this.src.set(src)
            mapList()
            matrix.invert(invertMatrix)
        }

        /**
         * All three rects of each unit are mapped, so pending edits stay aligned with the
         * committed rect.
         */
        private fun mapList() {
            this@OcrRectMarker._rectUnits
                .forEach {
                    map(it.rect)
                    (it.editor as CopyRectUnitEditor).run {
                        map(copy.rect)
                        editingCopy?.let { e -> map(e.rect) }
                    }
                }
        }

        private fun revertList() {
            this@OcrRectMarker._rectUnits
                .forEach {
                    revert(it.rect)
                    (it.editor as CopyRectUnitEditor).run {
                        revert(copy.rect)
                        editingCopy?.let { e -> revert(e.rect) }
                    }
                }
        }

        /**
         * Maps in place. mapRect yields the bounding box of the mapped corners, so under rotation
         * the result is axis-aligned and larger.
         */
        fun map(originRect: RectF) {
            matrix.mapRect(originRect)
        }

        fun revert(mappedRect: RectF) {
            invertMatrix.mapRect(mappedRect)
        }
    }

    /**
     * Shared by every marker instance.
     */
    companion object {
        var nearestIntersectionPointForAlphaDraw: PointF? = null

        /**
         * Switches initAdjustBounds, adjustBounds and the drawer to the guide-line variants in
         * every instance.
         */
        var alphaFeature = false
    }

    /**
     * Line segment from (sx,sy) to (ex,ey), with a helper that finds its nearest crossing with a
     * rect's edges. The companion instances are shared, so each call overwrites the previous
     * results.
     */
    class ComputeLineF private constructor(){
        companion object {
            val line = ComputeLineF()
            val leftLine = ComputeLineF()
            val topLine = ComputeLineF()
            val rightLine = ComputeLineF()
            val bottomLine = ComputeLineF()
            val leftPoint = PointF()
            val topPoint = PointF()
            val rightPoint = PointF()
            val bottomPoint = PointF()
            fun clearPointForAlpha() {
                leftPoint.set(0F, 0F)
                topPoint.set(0F, 0F)
                rightPoint.set(0F, 0F)
                bottomPoint.set(0F, 0F)
            }
        }
        var sx = 0F

        var sy = 0F

        var ex = 0F

        var ey = 0F

        /**
         * Picks the point closer to this line's start. A tie, or a null first argument, returns
         * the second point.
         */
        private val minimumDistanceCompare: (v1: PointF?, v2: PointF?) -> PointF? = { v1, v2 ->
            when {
                v1 == null -> v2
                v2 == null -> v1
                else -> {
                    val v1d = v1.distanceFrom(sx, sy)
                    val v2d = v2.distanceFrom(sx, sy)
                    when {
                        v1d < v2d -> v1
                        else -> v2
                    }
                }
            }
        }

        /**
         * Solves the two infinite lines, written as a·x + b·y = c, by Cramer's rule, so the point
         * may lie beyond either segment. For (0,0)-(10,10) against the line from (4,0) to (4,20):
         * a1=10, b1=-10, c1=0, a2=20, b2=0, c2=80, determinant 200, point (4,4). Parallel lines
         * give a zero determinant, and an infinite result returns null.
         */
        fun findIntersection(other: ComputeLineF, point: PointF): PointF? {
            // 计算两条线段所在直线的系数
            val a1 = ey - sy
            val b1 = sx - ex
            val c1 = sx * a1 + sy * b1
            val a2 = other.ey - other.sy
            val b2 = other.sx - other.ex
            val c2 = other.sx * a2 + other.sy * b2
            // 计算交点的坐标
            val determinant = a1 * b2 - a2 * b1
            val intersectionX = (b2 * c1 - b1 * c2) / determinant
            val intersectionY = (a1 * c2 - a2 * c1) / determinant
            // 设置交点的坐标并返回
            point.set(intersectionX, intersectionY)
            // The caller's point is written before the check, so it holds the computed values even
            // when null is returned, unless alphaFeature zeroes it.
            return point
                .takeIf { !it.x.isInfinite() && !it.y.isInfinite() }
                .also {
                    if (it == null && alphaFeature) point.set(0F, 0F)
                }
        }

        /**
         * Intersects this line with the four edges of the rect and reports the point nearest the
         * start, together with the edge it lies on.
         */
        fun findNearestIntersectionPoint(
            latestCopyRect: RectF,
            onFind: (intersection: PointF, area: Area) -> Unit
        ) {
            val left = latestCopyRect.left
            val top = latestCopyRect.top
            val right = latestCopyRect.right
            val bottom = latestCopyRect.bottom
            leftLine.apply {
                sx = left
                sy = top
                ex = left
                ey = bottom
            }
            topLine.apply {
                sx = left
                sy = top
                ex = right
                ey = top
            }
            rightLine.apply {
                sx = right
                sy = top
                ex = right
                ey = bottom
            }
            bottomLine.apply {
                sx = left
                sy = bottom
                ex = right
                ey = bottom
            }
            val intersectionPointWithLeft = findIntersection(leftLine, leftPoint)
            val intersectionPointWithTop = findIntersection(topLine, topPoint)
            val intersectionPointWithRight = findIntersection(rightLine, rightPoint)
            val intersectionPointWithBottom = findIntersection(bottomLine, bottomPoint)
            // Nested comparison over all four points with null entries skipped; if all four are
            // null, nothing is reported.
            val nearestIntersectionPoint =
                minimumDistanceCompare(
                    intersectionPointWithBottom,
                    minimumDistanceCompare(
                        intersectionPointWithRight,
                        minimumDistanceCompare(
                            intersectionPointWithLeft,
                            intersectionPointWithTop
                        )
                    )
                )
            if (nearestIntersectionPoint != null) {
                onFind.invoke(
                    nearestIntersectionPoint,
                    when {
                        // PointF equality compares coordinates, so when two edge points coincide
                        // the first match in this order is reported. Callers in this file use only
                        // the point.
                        nearestIntersectionPoint == leftPoint -> Area.LEFT
                        nearestIntersectionPoint == topPoint -> Area.TOP
                        nearestIntersectionPoint == rightPoint -> Area.RIGHT
                        nearestIntersectionPoint == bottomPoint -> Area.BOTTOM
                        else -> Area.LEFT
                    }
                )
            }

        }

        /**
         * Euclidean distance from this point to (x, y).
         */
        private fun PointF.distanceFrom(x: Float, y: Float): Float {
            val deltaX = this.x - x
            val deltaY = this.y - y
            return sqrt(deltaX * deltaX + deltaY * deltaY)
        }
    }
}

/** The setter form the camera pages call (the same as `enable = value`). */
fun OcrRectMarker.GestureDetector.setEnable(value: Boolean) {
    enable = value
}

/** The setter form the camera pages call (the same as `openEditMode = value`). */
fun OcrRectMarker.setOpenEditMode(value: Boolean) {
    // Goes through the property setter, so it also clears the selected and in-progress rects and
    // schedules a redraw, which needs init to have run.
    openEditMode = value
}
