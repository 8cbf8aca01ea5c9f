/*
 * A custom Android view that holds a mind-map tree, built from an indented text encoding in
 * content, and draws it. On the first draw, or after initial_all clears init, onDraw parses
 * content with fix_content into root and the flat list. It then draws the tree three times with
 * layer argument 0, 1 and 2, centred on the view plus the pan offset. Finally update_content
 * writes the re-encoded tree back into content. The editing methods act on list.get(select) and on
 * root, so list must be built by onDraw before they run; save_paint renders the same tree into
 * vBitmap.
 */
package com.elsalin.mindmap7plus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class Maze extends View {
    Node root;
    int center_x;
    int center_y;
    int height;
    int width;
    int shift_x;
    int shift_y;
    /**
     * Scale factor passed to every draw call and used to size the exported bitmap; reset to 1 on
     * each re-parse.
     */
    float zoom;
    /**
     * Every node in parse order, then in order of addition. The first parsed line always gets
     * depth 0, so index 0 is the first root.
     */
    List<Node> list;
    /**
     * Index into list of the node that is highlighted while drawing and edited by add_child and
     * del_child.
     */
    int select;
    boolean init;
    /**
     * Text encoding of the tree; last_content keeps the value it had before the latest re-encode.
     */
    String content;
    String last_content;
    Random rand = new Random();
    Bitmap vBitmap;

    public Maze(Context context) {
        super(context);
        content = "";
        last_content = "";
    }
    public Maze(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = "";
        last_content = "";
    }
    public Maze(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        content = "";
        last_content = "";
    }
    public Maze(Context context, AttributeSet attrs, int defStyle, int style) {
        super(context, attrs, defStyle, style);
        content = "";
        last_content = "";
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);  // 设置画笔抗锯齿
        // Rebuilds everything from content; list must be created before fix_content, which appends
        // to it.
        if(init==false ) {
            shift_x = 0;
            shift_y = 0;
            width = getWidth();
            height = getHeight();
            list = new ArrayList<Node>();
            fix_content();
            select = 0;
            zoom =1;
            init = true;
        }
        center_x = getWidth()/2 + shift_x;
        center_y = getHeight()/2 + shift_y;
        root.draw(canvas, paint, center_x, center_y,
                root.x,root.y, 0, list.get(select), zoom);
        root.draw(canvas, paint, center_x, center_y,
                root.x,root.y, 1, list.get(select), zoom);
        root.draw(canvas, paint, center_x, center_y,
                root.x,root.y, 2, list.get(select), zoom);
        // Runs after every draw, so content always matches the tree as last drawn.
        update_content();
    }

    // 清空所有参数
    void initial_all(){
        // The next onDraw re-parses content and resets pan, zoom and selection.
        init = false;
        postInvalidate();
    }

    //从content解码生成节点树
    void fix_content() {

        // 每一层深度最近的节点
        List<Node> stack = new ArrayList<Node>();
        // One node per line; leading whitespace gives depth and "::" separates the fields.
        String[] temp = content.split("\n");

        int pre_depth = -1;
        for(int t= 0; t< temp.length; t++) {
            String string = temp[t].trim();

            // The trimmed text's position in the raw line equals its count of leading whitespace.
            // Depth may rise by at most one per line, so lines at depths 0 then 5 become 0 then 1.
            int depth = temp[t].indexOf(string);
            if( depth > pre_depth+1)
                depth = pre_depth+1;
            temp[t] = string;
            if(depth != 0) {
                // The normalised line is only printed; parsing continues from string.
                temp[t] = String.format("%" + depth + "s", "") + string;
            }
            System.out.println(temp[t]);

            // Order is text, colour, x, y, angle, radius, packed style. Missing or unparsable
            // fields keep their defaults, and a missing colour becomes a random opaque colour
            // (alpha FF, random RGB).
            String[] param =  string.split("::");
            int x=0, y=0, angle=0,  stroke=0, radius=50;
            long color;
            String content = "node";

            try{
                content = param[0];
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                color = Long.parseLong(param[1]);
            }catch (Exception e){
                color = 0xFF000000L +rand.nextInt(16777216);
                e.printStackTrace();
            }
            try{
                x =  Integer.parseInt(param[2]);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                y =  Integer.parseInt(param[3]);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                angle =  Integer.parseInt(param[4]);
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                radius =  Math.abs( Integer.parseInt(param[5]));
            }catch (Exception e){
                e.printStackTrace();
            }

            try{
                stroke =  Integer.parseInt(param[6]);
            }catch (Exception e){
                e.printStackTrace();
            }
            Node current = new Node(content, color, x, y, angle,
                    radius, stroke%100%100, stroke/100%100,
                    stroke/100/100);
            // stack holds the latest node at each depth. The depth clamp means it grows by at most
            // one entry, and the node at depth-1 is the current parent. A later depth-0 line
            // replaces root.
            if(stack.size()< depth+1)
                stack.add(current);
            stack.set(depth, current);

            if(depth == 0)
                root = current;
            else {
                stack.get(depth-1).child.add(current);
            }
            list.add(current);
            pre_depth = depth;
        }
    }
    // 将树型结构编码成字符串
    void update_content(){
        last_content = content;
        content = root.print_cont( "");
    }
    // 添加一个子节点
    public void add_child(){
        // Searches rings around the selected node for a free spot. The ring step d is 1.5 times
        // (text width at the node's text size + 20), so a 60px text gives d = 120. The first point
        // at least d away from every other node gets a "new" child that copies the parent's style.
        Node temp = list.get(select);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        paint.setTextSize(temp.radius);
        int d = (int)((paint.measureText(temp.content)+20)/2*3);
        int radius = d;
        float f = 0;
        int new_x;
        int new_y;
        while(true){
            new_x  = (int)(temp.x + radius* Math.cos(f));
            new_y  = (int)(temp.y + radius* Math.sin(f));
            boolean flag = true;
            for(int i=0;  i < list.size();  i++){
                if( list.get(i) == temp )
                    continue;
                double tempt =  Math.pow(Math.abs(new_x - list.get(i).x), 2)+
                                    Math.pow(Math.abs(new_y - list.get(i).y), 2);
                if( tempt < d*d) {
                    flag = false;
                    break;
                }
            }
            if( flag == true){
                Node new_node = new Node("new", temp.color,new_x,new_y,
                        temp.angle, temp.radius, temp.type, temp.line, temp.stroke);
                temp.child.add(new_node);
                list.add(new_node);
                break;
            }
            // Ten-degree steps, 36 per ring; after a full turn the ring radius grows by d.
            f = (float)(f + Math.PI/180*10);
            if( f >= 2*Math.PI ) {
                f = (float)(f - 2*Math.PI);
                radius += d;
            }
        }
    }
    // 删除一个子节点
    public void del_child(){

        // The node is detached by finding the list entry whose children contain it. The parent's
        // index is looked up after removal because removal shifts later indices. If no parent is
        // found, as for root, the selection falls back to 0.
        Node temp = list.get(select);
        temp.delete(list);

        for(int i=0; i<list.size();i++){
            for(int ii=0; ii<list.get(i).child.size();ii++){
                if( list.get(i).child.get(ii) == temp){
                    list.remove(temp);
                    list.get(i).child.remove(temp);
                    Node parent = list.get(i);
                    for(int t=0;t<list.size();t++){
                        if( list.get(t) == parent){
                            select = t;
                            return;
                        }
                    }
                }
            }
        }
        select = 0;
    }
    // 生成基于当前时间的名称
    public static String getTimeName() {
        // Date and time down to seconds, followed directly by a random number from 0 to 998.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        Random rand=new Random();
        return simpleDateFormat.format(date)+rand.nextInt(999);
    }

    void save_paint(int bg){

        // Holds min x, max x, min y, max y, seeded with opposite extremes for get_minmax to
        // tighten.
        List<Integer> temp_list = new ArrayList<Integer>();
        temp_list.add(Integer.MAX_VALUE);
        temp_list.add(Integer.MIN_VALUE);
        temp_list.add(Integer.MAX_VALUE);
        temp_list.add(Integer.MIN_VALUE);

        root.get_minmax(temp_list);
        // A 50px margin on every side of the node bounds.
        int min_x = temp_list.get(0) - 50;
        int max_x = temp_list.get(1) + 50;
        int min_y = temp_list.get(2) - 50;
        int max_y = temp_list.get(3) + 50;

        vBitmap = Bitmap.createBitmap((int)( (max_x-min_x)*zoom ),
                                (int)( (max_y-min_y)*zoom ), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(vBitmap);
        canvas.drawColor(bg);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);

        // Offsetting by -min_x and -min_y moves the bounding box to the bitmap origin; null is
        // passed as the selected node.
        root.draw(canvas, paint, -min_x, -min_y,
                root.x,root.y, 0, null, zoom);
        root.draw(canvas, paint, -min_x, -min_y,
                root.x,root.y, 1, null, zoom);
        root.draw(canvas, paint, -min_x, -min_y,
                root.x,root.y, 2, null, zoom);
    }

    void use_template(int now_temp){
        float level_step = 30;
        int radius_t = 10;
        // Values outside 1 to 6 leave the layout unchanged.
        switch(now_temp){
            case 1:
            case 2:
                while(true){
                    // Layout 1 starts at angle 0 and layout 2 at -PI/2; the radius grows in steps
                    // of 10 until no nodes overlap.
                    root.use_template_12(radius_t, (float)(now_temp==1 ? 0 : -Math.PI/2), root.getSum(),0, now_temp==1?2:1);
                    if( root.overlap(null) == false)
                        break;
                    radius_t += 10;
                }
                break;
            case 3:
            case 4:
                    // Grow step: widen the level step and radius until the layout has no overlap.
                    while(true){
                        root.use_template_34(0,0,level_step,radius_t,0,false, now_temp==3);
                        if( root.overlap(null) == false)
                            break;
                        level_step += 30;
                        radius_t += 10;
                    }
                    // Shrink step: lower the radius by 10 until nodes overlap, then lay out again
                    // at the last radius that did not overlap; with no overlap, stop at 10.
                    while(radius_t > 0){
                        root.use_template_34(0,0,level_step,radius_t,0,false, now_temp==3);
                        if( root.overlap(null) == true){
                            root.use_template_34( 0, 0,level_step,radius_t+10,0,false, now_temp==3);
                            break;
                        }
                        radius_t -= 10;
                    }
                break;
            case 5:
            case 6:
                while(true){
                    root.use_template_56(0,0,radius_t, level_step,0,false, now_temp==5);
                    if( root.overlap(null) == false)
                        break;
                    radius_t+=10;
                    level_step+=30;
                }
                // The same grow-then-shrink search as cases 3 and 4, with the radius and level
                // step arguments in the other order.
                while(radius_t > 0){
                    root.use_template_56(0,0,radius_t,level_step,0,false, now_temp==5);
                    if( root.overlap(null) == true){
                        root.use_template_56(0,0,radius_t+10,level_step,0,false, now_temp==5);
                        break;
                    }
                    radius_t-=10;
                }
                break;
        }
    }

    void rand_color(){
        // The root and each direct child get separately drawn random opaque colours; deeper nodes
        // are handled only through set_color.
        root.color = 0xFF000000L +rand.nextInt(16777216);
        for(int t=0;t<root.child.size();t++){
            root.child.get(t).set_color(0xFF000000L +rand.nextInt(16777216));
        }
    }

    /**
     * Gives every node in list its own random opaque colour.
     */
    void rand_all_color(){
        for(int t=0;t<list.size();t++){
            list.get(t).color = (0xFF000000L +rand.nextInt(16777216 ));
        }
    }
}
