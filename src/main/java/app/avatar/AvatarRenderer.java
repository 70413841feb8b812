/*
 * Composes an avatar from a body sprite and four part sprites; each is an AnimatedSprite built
 * from an image and then given frame data through loadFrames. initBodySprite loads the body and
 * records the gender. loadPartImage then fills slots 1 to 4, taking each part's image from an RMS
 * record, from embedded bytes held in static fields inherited from SpriteData, or from a bundled
 * default. After a load, updateSprites resets every present sprite and applies the stored palette
 * index, which setPaletteIndex also changes. paint draws the present sprites in a fixed order,
 * plain or flipped depending on altRender, and clearSprites drops them all.
 */
package app.avatar;

import app.clothing.DownloadScreen;

import dance.DanceCanvas;

import app.res.GameUtil;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AvatarRenderer extends SpriteData {

    /**
     * Starts with no sprites and with part ids of -1, so the first request in a slot for any id
     * other than -1 counts as a change. Gender starts at -1, so parts loaded before initBodySprite
     * take the second default image. The palette index starts at 0.
     */
    public AvatarRenderer()
    {
        bodySprite = null;
        partOneSprite = partTwoSprite = partThreeSprite = partFourSprite = null;
        partOneId = partTwoId = partThreeId = partFourId = -1;
        gender = -1;
        paletteIndex = 0;
    }

    /**
     * gender is stored on every call. It only affects parts loaded afterwards: it picks
     * their default images and is passed to loadFrames. Parts already loaded are not redone.
     */
    public final void initBodySprite(int gender)
    {
        this.gender = gender;
        // The body image is loaded only once, while bodySprite is null. A later call only updates
        // gender, unless clearSprites has run.
        if( bodySprite == null ) {
            Image avatarImage = GameUtil.loadImage("body");
            bodySprite = new AnimatedSprite(avatarImage);
            System.out.println("Đọc thành công hình ảnh cơ thể!");
            // The body always gets frame type 0, id -1, flag false and gender 0, whatever gender
            // was passed in.
            bodySprite.loadFrames((byte)0, -1, false, 0);
            // Resets and re-palettes every present sprite, so parts that were already loaded
            // restart together with the new body.
            updateSprites();
        }
    }

    /**
     * Loads the image for slot `type` (1 to 4). It tries the RMS record first, then the embedded
     * bytes listed in the right-side or download task table, and finally a bundled default image.
     * Any other type leaves all slots unchanged.
     */
    public final void loadPartImage(int id, int type, boolean useRightSideTasks)
    {
        Image image = null;
        // Id 0 returns before anything else, so the slot and every sprite's animation are left
        // untouched and the final updateSprites call does not run.
        if(id == 0)
            return;

        int[][] ids = null;
        // useRightSideTasks selects which task table is searched for the id. The same flag is
        // passed on to loadFrames.
        if(useRightSideTasks){
            if(DownloadScreen.rightSideTasks == null)
                ids=null;
            else
                ids=DownloadScreen.rightSideTasks;
        } else{
            if(DownloadScreen.downloadTasks == null)
                ids=null;
            else
                ids=DownloadScreen.downloadTasks;
        }

        switch(type)
        {
        case 1: // '\001'
            // Requesting the id already held by the slot skips the whole reload, and only the
            // updateSprites call at the end runs. The id is recorded before loading, so it stays
            // set even when the slot ends up with the default image.
            if(partOneId != id)
            {
                partOneId = id;
                if(partOneSprite != null)
                    partOneSprite = null;
                // The old sprite reference is dropped and a collection is requested before the new
                // image is decoded, so the old image's memory can be reclaimed first.
                System.gc();
                // loadRecordHeader(type) gives the part id stored in the RMS record for this slot.
                // Only a match reads the bytes from RMS; any other id searches the task table
                // instead.
                if(id == DanceCanvas.loadRecordHeader(type)){
                    image = GameUtil.loadImageFromBytes(DanceCanvas.loadBytes(type,id));
                    if(image == null) {
                        // Bytes that fail to decode clear this slot's records, and the slot then
                        // falls through to the default image below.
                        DanceCanvas.resetRecords(type);
                    }
                    else {
                        partOneSprite = new AnimatedSprite(image);
                        System.out.println("Tìm hiểu từ những hình ảnh RMS type = "+type+" ID ="+id);
                    }

                }
                else {
                    if(ids != null) {
                        for(int i = 0; ids != null && i < ids.length; i++)
                        {
                            // A table row holds the part id in column 1 and, in column 2, 0 for a
                            // part whose bytes are embedded. Rows with a matching id but another
                            // column-2 value are passed over and the scan goes on.
                            int partId = ids[i][1];
                            if(id == partId) {
                            byte[] embededData;
                            if(ids[i][2] == 0) { //0 cho phần có sẵn
                                embededData = findEmbeddedPart(type);
                                image = GameUtil.loadImageFromBytes(embededData);
                                if(image == null) {
                                    // On a decode failure the shared tables are released and ids
                                    // is set to null. The loop's ids != null test then ends the
                                    // scan, and the default image is used.
                                    SpriteData.releaseTables();
                                    ids = null;
                                } else {
                                    partOneSprite = new AnimatedSprite(image);
                                    // The embedded bytes for slot 1 are cleared once they have
                                    // become an image, so findEmbeddedPart(1) returns null until
                                    // dataA is filled again.
                                    dataA = null;
                                    System.out.println("Tìm hiểu các hình ảnh từ bộ nhớ-type ="+type+" ID ="+id);
                                }
                                // After the increment the scan resumes at row 11, so a table of
                                // eleven rows or fewer stops at this row.
                                i=10;
                            }
                        }
                        }

                    }
                }
                // The default image is 1001 when gender is 1, otherwise 1005. Slots 2, 3 and
                // 4 use 1002/1006, 1003/1007 and 1004/1008.
                if(partOneSprite == null) {
                    // For example, with gender still -1 because initBodySprite has not run, slot 1
                    // loads image "1005".
                    if (gender==1)
                        image = GameUtil.loadImage(Integer.toString(1001));
                    else
                        image = GameUtil.loadImage(Integer.toString(1005));
                    partOneSprite = new AnimatedSprite(image);
                    System.out.println("rms và tài nguyên bộ nhớ không bắt buộc phải sử dụng mặc định");
                }
                // Frame data is loaded whatever the image's source. It receives the slot number,
                // the requested id rather than the default's number, the same table flag and the
                // gender.
                partOneSprite.loadFrames((byte)1, id, useRightSideTasks,gender);
                updateSprites();
            }
            break;

        case 2: // '\002'
            // Same steps as slot 1, using partTwoSprite, dataB and the defaults 1002 and 1006.
            if(partTwoId != id)
            {
                partTwoId = id;
                if(partTwoSprite != null)
                    partTwoSprite = null;
                System.gc();
                if(id == DanceCanvas.loadRecordHeader(type)){
                    image = GameUtil.loadImageFromBytes(DanceCanvas.loadBytes(type,id));
                    if(image == null)
                        DanceCanvas.resetRecords(type);
                    else {
                        partTwoSprite = new AnimatedSprite(image);
                        System.out.println("Tìm hiểu từ những hình ảnh RMS type = "+type+" ID ="+id);
                }
                }
                else {
                    if(ids != null) {
                        for(int i = 0; ids != null && i < ids.length; i++)
                        {
                            int partId = ids[i][1];
                            if(id == partId) {
                            byte[] embededData;
                            if(ids[i][2] == 0) { //0 cho phần có sẵn
                                embededData = findEmbeddedPart(type);
                                image = GameUtil.loadImageFromBytes(embededData);
                                if(image == null) {
                                    SpriteData.releaseTables();
                                    ids = null;
                                } else {
                                    partTwoSprite = new AnimatedSprite(image);
                                    // Once used, the embedded bytes are cleared just as dataA is
                                    // for slot 1.
                                    dataB = null;
                                    System.out.println("Tìm hiểu các hình ảnh từ bộ nhớ-type ="+type+" ID ="+id);
                                }
                                i=10;
                            }
                        }
                        }

                    }
                }
                if(partTwoSprite == null) {
                    if (gender==1)
                        image = GameUtil.loadImage(Integer.toString(1002));
                    else
                        image = GameUtil.loadImage(Integer.toString(1006));
                    partTwoSprite = new AnimatedSprite(image);
                    System.out.println("rms và tài nguyên bộ nhớ không bắt buộc phải sử dụng mặc định");
                }
                partTwoSprite.loadFrames((byte)2, id, useRightSideTasks,gender);
                updateSprites();
            }
            break;

        case 3: // '\003'
            // Same steps as slot 1, using partThreeSprite, dataC and the defaults 1003 and 1007;
            // gender 0 loads "1007".
            if(partThreeId != id)
            {
                partThreeId = id;
                if(partThreeSprite != null)
                    partThreeSprite = null;
                System.gc();
                if(id ==  DanceCanvas.loadRecordHeader(type)){
                    image = GameUtil.loadImageFromBytes(DanceCanvas.loadBytes(type,id));
                    if(image == null)
                         DanceCanvas.resetRecords(type);
                    else {
                        partThreeSprite = new AnimatedSprite(image);
                        System.out.println("Tìm hiểu từ những hình ảnh RMS type = "+type+" ID ="+id);
                }
                }
                else {
                    if(ids != null) {
                        for(int i = 0; ids != null && i < ids.length; i++)
                        {
                            int partId = ids[i][1];
                            if(id == partId) {
                            byte[] embededData;
                            if(ids[i][2] == 0) { //0 cho phần có sẵn
                                embededData = findEmbeddedPart(type);
                                image = GameUtil.loadImageFromBytes(embededData);
                                if(image == null) {
                                    SpriteData.releaseTables();
                                    ids = null;
                                } else {
                                    partThreeSprite = new AnimatedSprite(image);
                                    dataC = null;
                                    System.out.println("Tìm hiểu các hình ảnh từ bộ nhớ-type ="+type+" ID ="+id);
                                }
                                i=10;
                            }
                        }
                        }

                    }
                }
                if(partThreeSprite == null) {
                    if (gender==1)
                        image = GameUtil.loadImage(Integer.toString(1003));
                    else
                        image = GameUtil.loadImage(Integer.toString(1007));
                    partThreeSprite = new AnimatedSprite(image);
                    System.out.println("rms và tài nguyên bộ nhớ không bắt buộc phải sử dụng mặc định");
                }
                partThreeSprite.loadFrames((byte)3, id, useRightSideTasks,gender);
                updateSprites();
            }
            break;

        case 4: // '\004'
            // Same steps as slot 1, using partFourSprite, dataD and the defaults 1004 and 1008.
            if(partFourId != id)
            {
                partFourId = id;
                if(partFourSprite != null)
                    partFourSprite = null;
                System.gc();
                if(id ==  DanceCanvas.loadRecordHeader(type)){
                    image = GameUtil.loadImageFromBytes(DanceCanvas.loadBytes(type,id));
                    if(image == null)
                         DanceCanvas.resetRecords(type);
                    else {
                        partFourSprite = new AnimatedSprite(image);
                        System.out.println("Tìm hiểu từ những hình ảnh RMS type = "+type+" ID ="+id);
                }
                }
                else {
                    if(ids != null) {
                        for(int i = 0; ids != null && i < ids.length; i++)
                        {
                            int partId = ids[i][1];
                            if(id == partId) {
                            byte[] embededData;
                            if(ids[i][2] == 0) { //0 cho phần có sẵn
                                embededData = findEmbeddedPart(type);
                                image = GameUtil.loadImageFromBytes(embededData);
                                if(image == null) {
                                    SpriteData.releaseTables();
                                    ids = null;
                                } else {
                                    partFourSprite = new AnimatedSprite(image);
                                    dataD = null;
                                    System.out.println("Tìm hiểu các hình ảnh từ bộ nhớ-type ="+type+" ID ="+id);
                                }
                                i=10;
                            }
                        }}
                    }
                }
                if(partFourSprite == null) {
                    if (gender==1)
                        image = GameUtil.loadImage(Integer.toString(1004));
                    else
                        image = GameUtil.loadImage(Integer.toString(1008));
                    partFourSprite = new AnimatedSprite(image);
                    System.out.println("rms và tài nguyên bộ nhớ không bắt buộc phải sử dụng mặc định");
                }
                partFourSprite.loadFrames((byte)4, id, useRightSideTasks,gender);
                updateSprites();
            }
            break;

        // A type outside 1 to 4 loads nothing, but it still reaches the updateSprites call below.
        default:
            break;
        }
        // Runs for every call that got past the id 0 check, so even an unchanged id or an unknown
        // type restarts all present sprites. In a case that did load a part, this is the second
        // reset in a row.
        updateSprites();
    }

    /**
     * Resets every present sprite first and then applies paletteIndex to each, so parts loaded
     * after setPaletteIndex still end up with the chosen palette. Empty slots are skipped.
     */
    private void updateSprites()
    {
        if(bodySprite != null)
            bodySprite.reset();
        if(partOneSprite != null)
            partOneSprite.reset();
        if(partTwoSprite != null)
            partTwoSprite.reset();
        if(partThreeSprite != null)
            partThreeSprite.reset();
        if(partFourSprite != null)
            partFourSprite.reset();
        if(null != bodySprite)
            bodySprite.setSequence(paletteIndex);
        if(null != partOneSprite)
            partOneSprite.setSequence(paletteIndex);
        if(null != partTwoSprite)
            partTwoSprite.setSequence(paletteIndex);
        if(null != partThreeSprite)
            partThreeSprite.setSequence(paletteIndex);
        if(null != partFourSprite)
            partFourSprite.setSequence(paletteIndex);
    }

    /**
     * Returns the static embedded bytes for slots 1 to 4 (dataA to dataD). Any other type, or a
     * slot whose bytes are unset, gives null.
     */
    private static byte[] findEmbeddedPart(int type) {
        byte[] data = null;
        if (type > 4)
            data = null;
        else {
            switch (type) {
                case 1: // '\001'
                    if (dataA != null)
                        data = dataA;
                    break;

                case 2: // '\002'
                    if (dataB != null)
                        data = dataB;
                    break;

                case 3: // '\003'
                    if (dataC != null)
                        data = dataC;
                    break;

                case 4: // '\004'
                    if (dataD != null)
                        data = dataD;
                    break;
            }
        }
        return data;
    }

    /**
     * Applies the index to the sprites present now and also stores it, so updateSprites passes it
     * on to sprites loaded later.
     */
    public final void setPaletteIndex(int paletteIndex)
    {
        if(null != bodySprite)
            bodySprite.setSequence(paletteIndex);
        if(null != partOneSprite)
            partOneSprite.setSequence(paletteIndex);
        if(null != partTwoSprite)
            partTwoSprite.setSequence(paletteIndex);
        if(null != partThreeSprite)
            partThreeSprite.setSequence(paletteIndex);
        if(null != partFourSprite)
            partFourSprite.setSequence(paletteIndex);
        this.paletteIndex = paletteIndex;
    }

    /**
     * Draws at one position in the order body, part one, part four, part three, part two. Each
     * later draw lands over the earlier ones, so part two is on top.
     */
    public final void paint(Graphics g, int x, int y)
    {
    // Any exception ends drawing for this call and is ignored, so the parts after the failing one
    // are missing from that frame.
    try{
        if(!altRender) {
            if(null != bodySprite)
                bodySprite.draw(g, x, y);
            if(null != partOneSprite)
                partOneSprite.draw(g, x, y);
            if(null != partFourSprite)
                partFourSprite.draw(g, x, y);
            if(null != partThreeSprite)
                partThreeSprite.draw(g, x, y);
            if(null != partTwoSprite)
                partTwoSprite.draw(g, x, y);
        } else {
            if(null != bodySprite)
                bodySprite.drawFlipped(g, x, y);
            if(null != partOneSprite)
                partOneSprite.drawFlipped(g, x, y);
            if(null != partFourSprite)
                partFourSprite.drawFlipped(g, x, y);
            if(null != partThreeSprite)
                partThreeSprite.drawFlipped(g, x, y);
            if(null != partTwoSprite)
                partTwoSprite.drawFlipped(g, x, y);
        }
        }
        catch (Exception e) {
        }
    }

    /**
     * The part ids are left unchanged, so a later loadPartImage call with the same id for a slot
     * does nothing and that slot stays empty. initBodySprite, however, will load the body again
     * because bodySprite is now null.
     */
    public final void clearSprites()
    {
        partOneSprite = null;
        partTwoSprite = null;
        partThreeSprite = null;
        bodySprite = null;
        partFourSprite = null;
        System.gc();
    }



    /**
     * True by default, so paint uses drawFlipped unless this is set to false.
     */
    public boolean altRender = true;
    private AnimatedSprite partOneSprite;
    private AnimatedSprite partTwoSprite;
    private AnimatedSprite partThreeSprite;
    private AnimatedSprite bodySprite;
    private AnimatedSprite partFourSprite;
    /**
     * Holds -1 until a part loads. Each requested id is compared with it to decide whether the
     * slot is reloaded.
     */
    private int partOneId;
    private int partTwoId;
    private int partThreeId;
    private int partFourId;
    /**
     * Holds -1 until initBodySprite runs. A value of 1 picks the first set of default images, and
     * any other value picks the second.
     */
    private int gender;
    private int paletteIndex;

}
