/*
 * Swipe handler for the chat head's notification list. Reordering by drag is refused. During a
 * swipe, a background and an icon are drawn behind the row. A finished swipe either deletes the
 * item or marks it read, and the list is then refreshed.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.gardatix.chocolate.nm.nologic.Utils;
import com.gardatix.chocolate.nm.services.ChatHeadService;
import com.gardatix.chocolate.nm.stable.R;

public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {

    public final ChatHeadService service;

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // Custom drawing happens only for swipes; every other action state goes straight to the
        // default drawing.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            View itemView = viewHolder.itemView;
            // The 48 dp padding also sets the icon size: the icon box is one padding square, inset
            // one padding from the row's edge and top.
            float padding = Utils.dipToPixels(service, 48);
            RectF backgroundRect;
            RectF iconDest;
            Bitmap bitmap;
            if (dX > 0) {
                service.paint.setColor(service.itemBackground);
                // The strip's right edge is dX itself, not left plus dX; with dX = 200 it covers
                // from itemView.getLeft() to x = 200.
                backgroundRect = new RectF(itemView.getLeft(), itemView.getTop(), dX, itemView.getBottom());
                c.drawRect(backgroundRect, service.paint);
                bitmap = BitmapFactory.decodeResource(service.getResources(), R.mipmap.read_v2);
                // With padding p, the icon box runs from (left+p, top+p) to (left+2p, top+2p).
                iconDest = new RectF(itemView.getLeft() + padding, itemView.getTop() + padding, itemView.getLeft() + 2 * padding, itemView.getTop() + padding + padding);
            } else {
                // dX = 0 also lands in this branch and produces a zero-width background.
                service.paint.setColor(service.itemBackground);
                // dX is negative here, so right + dX is the strip's left edge; dX = -200 covers
                // the last 200 pixels of the row.
                backgroundRect = new RectF(itemView.getRight() + dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
                c.drawRect(backgroundRect, service.paint);
                bitmap = BitmapFactory.decodeResource(service.getResources(), R.mipmap.delete_circle);
                iconDest = new RectF(itemView.getRight() - 2 * padding, itemView.getTop() + padding, itemView.getRight() - padding, itemView.getTop() + padding + padding);
            }
            // A null source rect scales the whole bitmap into iconDest.
            c.drawBitmap(bitmap, null, iconDest, service.paint);
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        int position = viewHolder.getAdapterPosition();
        // Any direction other than LEFT marks the item read.
        if (direction == ItemTouchHelper.LEFT) {
            service.deleteNotification(position);
        } else {
            service.markAsRead(position);
        }
        service.refreshList();
    }

    public SwipeDeleteCallback(ChatHeadService service, int dragDirs, int swipeDirs) {
        super(dragDirs, swipeDirs);
        this.service = service;
    }
}
