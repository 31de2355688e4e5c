/*
 * The resources that ResourceLoader serves: how many there are in each category,
 * indexed like ResourceLoader.EXTENSIONS (index 0 unused), and one flag byte per
 * resource in category order. Flag 0x2 marks a loose file /<index><extension>.
 */
public final class ResourceTable {

    // 180 images (.png), 6 sounds (.mid)
    public static final int[] counts = {0, 180, 6};

    public static final byte[] flags = new byte[180 + 6];

    static {
        // Images /2.png to /179.png
        for (int i = 2; i < 180; i++) {
            flags[i] = 0x2;
        }
        // Sounds /1.mid to /5.mid
        for (int i = 1; i < 6; i++) {
            flags[180 + i] = 0x2;
        }
    }
}
