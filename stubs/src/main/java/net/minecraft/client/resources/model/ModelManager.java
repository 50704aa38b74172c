// Stand-in for Minecraft's model manager: registered standalone models are baked as plain cubes.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

public class ModelManager {
    private final BakedModel missing = BakedModel.of(6);
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();

    public void bake(ModelResourceLocation id) {
        models.put(id, BakedModel.of(6));
    }

    public BakedModel getModel(ModelResourceLocation id) {
        return models.getOrDefault(id, missing);
    }

    public BakedModel getMissingModel() {
        return missing;
    }

    public int bakedCount() {
        return models.size();
    }
}
