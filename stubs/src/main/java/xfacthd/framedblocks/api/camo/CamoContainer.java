// Stand-in for FramedBlocks' camo container: what a frame wears (its content), made and stored by its factory.
package xfacthd.framedblocks.api.camo;

import javax.annotation.Nullable;

public abstract class CamoContainer<C, T extends CamoContainer<C, T>> {
    @Nullable
    protected final C content;

    protected CamoContainer(@Nullable C content) {
        this.content = content;
    }

    @Nullable
    public C getContent() {
        return content;
    }

    public boolean isEmpty() {
        return content == null;
    }

    public abstract CamoContainerFactory<T> getFactory();
}
