/*
 * Tests the category screen against the server's "shop_categories" list. It covers adding,
 * renaming, reordering and deleting categories, returning a picked category to a caller, and
 * moving products to another category. Every test logs in and opens the screen through
 * openCategories, which waits until the list shows as many rows as the server holds. It then
 * drives menus, long clicks and dialogs and checks the server's data; names reads category names
 * in stored order for the ordering checks.
 */
package com.alneren.android.pynoo.workbench;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alneren.android.pynoo.R;
import com.alneren.android.pynoo.controllers.workbench.classify.ClassifyListViewInfoActivity;
import com.alneren.android.pynoo.controllers.workbench.classify.ClassifyWorkGoodsActivity;
import com.alneren.android.pynoo.drag.DragListAdapter;
import com.alneren.android.pynoo.models.ClassifyListViewItem;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The shop's categories (add, rename, delete, order, pick) and moving products between them. */
public class ClassifyTest extends WorkbenchTestBase {

    private ClassifyWorkGoodsActivity openCategories(Intent intent) {
        ClassifyWorkGoodsActivity activity = follow(intent);
        // The list fills asynchronously; a row count equal to the server's category count means it
        // is complete.
        waitFor(() -> list(activity).getAdapter().getCount() == server.store.list("shop_categories").size());
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.lvClassifyForClassifyWorkGoods);
    }

    private static void longClick(ListView list, int position) {
        // The long-click listener is called directly with position as id, then the looper is idled
        // so the dialog it opens is showing.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JsonElement e : server.store.list("shop_categories")) {
            names.add(e.getAsJsonObject().get("category_name").getAsString());
        }
        return names;
    }

    @Test
    public void categoriesAreAddedRenamedOrderedAndDeleted() {
        login();
        ClassifyWorkGoodsActivity activity = openCategories(link("VillagePynoo://classifyworkgoods"));
        // The add menu opens a text prompt; the new category is appended at index 3, after the
        // three existing rows.
        menu(activity, R.id.wbAddForClassifyWorkGoods);
        answer("Fruit");
        waitFor(() -> list(activity).getAdapter().getCount() == 4);
        assertEquals("Fruit", list(activity).getAdapter().getItem(3));

        // A long click on a row opens its options: item 0 renames it, and item 1, used below,
        // deletes it.
        longClick(list(activity), 0);
        pickItem(0);
        answer("Eggs");
        waitFor(() -> "Eggs".equals(list(activity).getAdapter().getItem(0)));

        // drag "Fruit" to the top, then save the order
        DragListAdapter adapter = (DragListAdapter) list(activity).getAdapter();
        // Before the move the order is Eggs, Grain and oil, Dried goods, Fruit. Moving index 3 to
        // 0 shifts the others down by one, giving the order checked below.
        adapter.copyList();
        adapter.exchangeCopy(3, 0);
        adapter.pastList();
        // The save runs asynchronously, so the server list is polled until Fruit comes first.
        menu(activity, R.id.wbSaveOrderForClassifyWorkGoods);
        waitFor(() -> names().get(0).equals("Fruit"));
        assertEquals("[Fruit, Eggs, Grain and oil, Dried goods]", names().toString());

        // Waits until the list again shows four rows before long-clicking the last one, Dried
        // goods.
        waitFor(() -> list(activity).getAdapter().getCount() == 4);
        longClick(list(activity), 3);
        pickItem(1);
        // Confirming the delete removes Dried goods from the server list.
        answer(null);
        waitFor(() -> names().size() == 3);
        assertEquals("[Fruit, Eggs, Grain and oil]", names().toString());

        // a name that exists already is refused by the server
        menu(activity, R.id.wbAddForClassifyWorkGoods);
        answer("Eggs");
        // This refusal is read from a dialog message, not a toast.
        assertEquals("A category of that name exists", dialogMessage());
    }

    @Test
    public void pickerReturnsTheChosenCategory() {
        login();
        // An intent carrying "position" opens the screen as a picker: tapping a row returns that
        // category and finishes instead of opening its products.
        ClassifyWorkGoodsActivity activity = openCategories(
                new Intent(context, ClassifyWorkGoodsActivity.class).putExtra("position", 2));
        clickItem(list(activity), 1);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        // The caller's position comes back unchanged, and "type" is 2; the default 1 would show it
        // missing.
        assertEquals(2, result.getIntExtra("position", -1));
        assertEquals(2, result.getIntExtra("type", 1));
        ClassifyListViewItem item = (ClassifyListViewItem) result.getSerializableExtra("ClassifyListViewItem");
        // Row 1 is category "52" with three products, the same one the move test opens.
        assertEquals("52", item.getCategory_id());
        assertEquals("3", item.getProduct_count());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productsAreMovedToAnotherCategory() {
        login();
        ClassifyWorkGoodsActivity categories = openCategories(link("VillagePynoo://classifyworkgoods"));
        // Opened by link, tapping a row starts that category's product list instead of returning a
        // result.
        clickItem(list(categories), 1);
        Intent intent = nextStarted(categories);
        assertStarted(ClassifyListViewInfoActivity.class, intent);
        assertEquals("52", intent.getStringExtra("category_id"));

        ClassifyListViewInfoActivity activity = follow(intent);
        waitRows(activity, 3);
        assertEquals("Rice 5 kg", text(row(activity, 0), R.id.tvProductNameForClassifyInfoModifyItem));
        click(activity, R.id.tvMoveForClassifyInfoModify);
        // Moving with no product selected is refused locally.
        assertEquals(context.getString(R.string.toast_lease_choose_one_goods), lastToast());

        // Rows 0 and 2 are selected; the move then shows a category dialog, and item 0 is picked
        // as the target.
        tap(row(activity, 0), R.id.linearClassifyListItem);
        tap(row(activity, 2), R.id.linearClassifyListItem);
        click(activity, R.id.tvMoveForClassifyInfoModify);
        waitFor(() -> alert() != null && alert().isShowing());
        pickItem(0);
        // Two of the three products leave the list, so one row remains.
        waitRows(activity, 1);
        JsonArray moved = find("shop_categories", "category_id", "51").getAsJsonArray("products");
        // The move is checked on the server: category "51" now lists these product ids in stored
        // order.
        assertEquals("[\"2001\",\"2005\",\"2002\",\"2006\"]", moved.toString());
        // After a move the screen has set RESULT_OK for its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
