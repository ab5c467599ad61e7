package lambda;

import com.android.linkboost.multi.acc.stats.DataProcessor;
import com.android.linkboost.multi.models.DataSimple;

import java.util.ArrayList;
import java.util.function.BiConsumer;

/* Turns each path sample of a stats update into a PathDetail of the list */
public final class StatsEntryConsumer implements BiConsumer<Integer, DataSimple.PathSimple> {
    public final ArrayList list;
    public final int updateTime;

    public StatsEntryConsumer(ArrayList list, int updateTime) {
        this.list = list;
        this.updateTime = updateTime;
    }

    @Override
    public void accept(Integer key, DataSimple.PathSimple pathSimple) {
        DataProcessor.fillPathDetail(updateTime, list, key, pathSimple);
    }
}
