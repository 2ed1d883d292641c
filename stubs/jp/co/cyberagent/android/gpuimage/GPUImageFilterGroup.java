/* Stand-in for GPUImage's GPUImageFilterGroup (the fork's version, OpenGL renderer, not served):
 * keeps its filters and texture links; nothing is drawn. */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GPUImageFilterGroup extends GPUImageFilter {

    private final List<GPUImageFilter> filters = new ArrayList<>();
    private final Map<Integer, Integer[]> textureLinks = new HashMap<>();

    public GPUImageFilterGroup() {
    }

    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        if (filters != null) {
            this.filters.addAll(filters);
        }
    }

    /** Returns the index of the added filter in this group. */
    public int addFilter(GPUImageFilter filter) {
        filters.add(filter);
        return filters.size() - 1;
    }

    /** The filter at filterIndex takes the outputs of the filters at inputIndices as inputs. */
    public void setTexturelink(int filterIndex, Integer[] inputIndices) {
        textureLinks.put(filterIndex, inputIndices);
    }
}
