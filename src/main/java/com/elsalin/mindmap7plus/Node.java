/*
 * A mind-map tree node that stores its text, a packed ARGB colour, a position, a rotation, a size
 * and style codes, and owns its child nodes. draw recurses through the subtree one pass at a time,
 * picked by the layer argument, so a caller can paint connectors, shapes and text as separate
 * passes; each pass offsets coordinates by (xs,ys) and scales them by SF. The other methods also
 * walk the subtree recursively: they shift positions, write one indented text line per node, widen
 * a shared bounds list, count leaves, test for overlap, place nodes by a layout template, or push
 * one style value down to every descendant. getSum's leaf count is what the layout templates use
 * to give each subtree its share of angle or space.
 */
package com.elsalin.mindmap7plus;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Node{
	String content;
	/**
	 * Formatted as eight hex digits and parsed with a '#' prefix, so it must fit in 32 bits; for
	 * example 0xFF336699 becomes "#ff336699".
	 */
	long color;
	/**
	 * angle is in degrees and goes to canvas.rotate; radius is the text size and also sets the
	 * arrowhead size and shape height.
	 */
	int x, y, angle, radius;
	int type;
	int line;
	int stroke;
	Random rand=new Random();

	/**
	 * Order matters: layouts place children in list order and draw paints them in list order.
	 */
	List<Node> child=new ArrayList<Node>();
	
	public Node(String wcontent, long wcolor, int wx, int wy, int wangle, int wradius, int wtype, int wline, int wstroke){
		content=wcontent;	
		color=wcolor;	
		x=wx;	
		y=wy;	
		angle=wangle;	
		radius=wradius;	
		type=wtype;	
		line=wline;	
		stroke=wstroke;
	} 
	
	/**
	 * layer selects the pass: 0 draws connector lines, 1 draws shapes, anything else draws text.
	 * Children are drawn first, with this node's x and y passed as their parent point.
	 */
	public void draw(Canvas canvas, Paint paint, int xs, int ys, int xp, int yp, int layer, Node selected, float SF){
		// Children are painted before this node in each pass, so within one layer this node's
		// line, shape or text lies on top of its children's.
		for(int i=0; i<child.size(); i++){
			child.get(i).draw(canvas,paint,xs,ys,x,y,layer,selected,SF);
		}
	if(layer==0){
		switch(line){
			case 0:
			case 3:
			case 4:
			case 5:
				paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
			    paint.setStyle(Paint.Style.FILL);
			    paint.setStrokeWidth(10);
				canvas.drawLine((xs+xp)*SF,(ys+yp)*SF,(xs+x)*SF,(ys+y)*SF,paint);
			break;
		
			case 1:
			case 6:
			case 7:
			case 8:
				// The dashed line uses its own Paint so the DashPathEffect does not stay on the
				// shared paint for later draws.
				Paint paint_2=new Paint();
				paint_2.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				paint_2.setStyle(Paint.Style.STROKE);
				paint_2.setStrokeWidth(10);
				paint_2.setPathEffect(new DashPathEffect(new float[]{10,10},0));
				Path path2=new Path();
				path2.moveTo((xs+xp)*SF,(ys+yp)*SF);
				path2.lineTo((xs+x)*SF,(ys+y)*SF);
				canvas.drawPath(path2,paint_2);
			break;
		}

		if(line==3 || line==8 || line==5 || line==6){
			paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(10);
			//arrow head at this node, oriented along the line from the parent (angle in degrees)
			float x1=(xs+x)*SF;
			float y1=(ys+y)*SF;
			float size=radius*2*SF;
			float dx=x1-(xs+xp)*SF;
			// atan gives -90..90 degrees, and adding PI when dx<0 covers the left half: with the
			// parent at (0,0) and the node at (-10,0), atan(0)+PI gives 180. When dx is 0, the
			// division gives plus or minus infinity and atan gives plus or minus 90.
			float ang=(float)((Math.atan((y1-(ys+yp)*SF)/dx)+(dx<0?Math.PI:0))*360/2/Math.PI);
			double a3=(ang-180f)*Math.PI/180;
			double a4=(ang-170f)*Math.PI/180;
			double a5=(ang+170f)*Math.PI/180;
			
			Path path=new Path();
			// The three points lie back toward the parent at half size on the line and at full
			// size 10 degrees either side, so the head ends size/2 short of the node centre; with
			// ang 0 and size 20, the first point is at x1-10.
			path.moveTo((float)(x1+Math.cos(a3)*size/2),(float)(y1+Math.sin(a3)*size/2));
			path.lineTo((float)(x1+Math.cos(a4)*size),(float)(y1+Math.sin(a4)*size));
			path.lineTo((float)(x1+Math.cos(a5)*size),(float)(y1+Math.sin(a5)*size));
			path.close();
			canvas.drawPath(path,paint);
		}

		if(line==4 || line==5 || line==7 || line==8){
			paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(10);
			//arrow head at the parent, oriented along the line from this node (angle in degrees)
			float x1=(xs+xp)*SF;
			float y1=(ys+yp)*SF;
			float size=radius*2*SF;
			float dx=x1-(xs+x)*SF;
			float ang=(float)((Math.atan((y1-(ys+y)*SF)/dx)+(dx<0?Math.PI:0))*360/2/Math.PI);
			double a6=(ang-180f)*Math.PI/180;
			double a7=(ang-170f)*Math.PI/180;
			double a8=(ang+170f)*Math.PI/180;
			
			Path path=new Path();
			path.moveTo((float)(x1+Math.cos(a6)*size/2),(float)(y1+Math.sin(a6)*size/2));
			path.lineTo((float)(x1+Math.cos(a7)*size),(float)(y1+Math.sin(a7)*size));
			path.lineTo((float)(x1+Math.cos(a8)*size),(float)(y1+Math.sin(a8)*size));
			path.close();
			canvas.drawPath(path,paint);
		}
	}
	else if(layer==1){
		// len is the measured text width plus 20 px of padding, so every shape grows with its
		// text.
		float len=0;			
	switch(type){
		case 0:
			paint.setTextSize(radius*SF);//(this is the size. make this or it will draw at whatever the last set font size was.)
			len=len+paint.measureText(content)+20;
			switch(stroke){
				case 1:
				case 2:
					// Stroke 1 and 2 fill white or black and then outline in the node colour,
					// using whatever stroke width the paint already carries; stroke 0 and 3 fill
					// solid in the node colour.
					if(stroke==1) paint.setColor(Color.WHITE);
					if(stroke==2) paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle((xs+x)*SF,(ys+y)*SF,len/2,paint);
		
					paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				    paint.setStyle(Paint.Style.STROKE);
				    canvas.drawCircle((xs+x)*SF,(ys+y)*SF,len/2,paint);
					break;
				case 0:
				case 3:
					paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				    paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle((xs+x)*SF,(ys+y)*SF,len/2,paint);
					break;
			}

		// The selected node gets a green ring of the same size over its shape.
		if(selected==this){
			paint.setColor(Color.parseColor("#66FF66"));					
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setStrokeWidth(10);
			canvas.drawCircle((xs+x)*SF,(ys+y)*SF,len/2,paint);
		}
		break;

		case 1:
		case 2:
			paint.setTextSize(radius*SF);//(this is the size. make this or it will draw at whatever the last set font size was.)
			len=len+paint.measureText(content)+20;
			float h=radius*SF;
			// The box is len wide and 2h tall, centred on the scaled node position.
			RectF rect=new RectF((xs+x)*SF-len/2,(ys+y)*SF-h,(xs+x)*SF+len/2,(ys+y)*SF+h);

			// Each rotate(angle) is undone by a matching rotate(-angle) instead of save/restore,
			// so every pair must stay balanced or later drawing is left rotated.
			canvas.rotate(angle, (xs+x)*SF, (ys+y)*SF);
			switch(stroke){
				case 1:
				case 2:
					if(stroke==1) paint.setColor(Color.WHITE);
					if(stroke==2) paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					// Type 1 uses a fixed 15 px corner radius; type 2 uses h, which rounds the
					// short ends fully.
					if(type==1) canvas.drawRoundRect(rect,15,15, paint);
					if(type==2) canvas.drawRoundRect(rect,h,h, paint);
		
					paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				    paint.setStyle(Paint.Style.STROKE);
				    if(type==1) canvas.drawRoundRect(rect,15,15, paint);
				    if(type==2) canvas.drawRoundRect(rect,h,h, paint);
					break;
				case 0:
				case 3:
					paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				    paint.setStyle(Paint.Style.FILL);
				    if(type==1) canvas.drawRoundRect(rect,15,15, paint);
				    if(type==2) canvas.drawRoundRect(rect,h,h, paint);
					break;
			}
			canvas.rotate(-angle, (xs+x)*SF, (ys+y)*SF);

		if(selected==this){
			paint.setColor(Color.parseColor("#66FF66"));					
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setStrokeWidth(10);
		    canvas.rotate(angle, (xs+x)*SF, (ys+y)*SF);
		    if(type==1) canvas.drawRoundRect(rect,15,15, paint);
		    if(type==2) canvas.drawRoundRect(rect,h,h, paint);
			canvas.rotate(-angle, (xs+x)*SF, (ys+y)*SF);
		}
		break;

		case 3:
		case 4:
			paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
		    paint.setStyle(Paint.Style.FILL);
			// The text size is the unscaled radius here because len and h0 are added to x and y
			// before the sum is multiplied by SF.
			paint.setTextSize(radius);//(this is the size. make this or it will draw at whatever the last set font size was.)
			len=len+paint.measureText(content)+20;
			float h0=radius;

		Path path=new Path();
		// Diamond: the top and bottom points sit 1.25*h0 from the centre and the side points
		// 0.75*len from it.
		if(type==3) path.moveTo((xs+x)*SF,(ys+y-h0-h0/4f)*SF);
		if(type==3) path.lineTo((xs+x+len/2f+len/4f)*SF,(ys+y)*SF);
		if(type==3) path.lineTo((xs+x)*SF,(ys+y+h0+h0/4f)*SF);
		if(type==3) path.lineTo((xs+x-len/2f-len/4f)*SF,(ys+y)*SF);
		// Parallelogram: the top edge is shifted right by len/8 and the bottom edge left by len/8.
		if(type==4) path.moveTo((xs+x-len/2f+len/8f)*SF,(ys+y-h0)*SF);
		if(type==4) path.lineTo((xs+x+len/2f+len/8f)*SF,(ys+y-h0)*SF);
		if(type==4) path.lineTo((xs+x+len/2f-len/8f)*SF,(ys+y+h0)*SF);
		if(type==4) path.lineTo((xs+x-len/2f-len/8f)*SF,(ys+y+h0)*SF);
		path.close();

			canvas.rotate(angle, (xs+x)*SF, (ys+y)*SF);
			switch(stroke){
				case 1:
				case 2:
					if(stroke==1) paint.setColor(Color.WHITE);
					if(stroke==2) paint.setColor(Color.BLACK);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawPath(path,paint);
		
					paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				    paint.setStyle(Paint.Style.STROKE);
				    canvas.drawPath(path,paint);
					break;
				case 0:
				case 3:
					paint.setColor(Color.parseColor("#"+String.format("%08x", color)));					
				    paint.setStyle(Paint.Style.FILL);
				    canvas.drawPath(path,paint);
					break;
			}
			canvas.rotate(-angle, (xs+x)*SF, (ys+y)*SF);

		if(selected==this){
			paint.setColor(Color.parseColor("#66FF66"));					
		    paint.setStyle(Paint.Style.STROKE);
		    paint.setStrokeWidth(10);
		    canvas.rotate(angle, (xs+x)*SF, (ys+y)*SF);
		    canvas.drawPath(path,paint);
			canvas.rotate(-angle, (xs+x)*SF, (ys+y)*SF);
		}
		break;
	}
	}
	else {
		float len=0;
		
		switch(stroke){
			case 0:
				// Stroke 0 averages the low three bytes and ignores alpha: 0xFF336699 gives
				// (153+102+51)/3 = 102, which is at most 150, so the text is white.
				if((color%256+(color/256)%256+(color/256/256)%256)/3<=150){
					paint.setColor(Color.WHITE);
				}
				else {
					paint.setColor(Color.BLACK);
				}
				break;

			case 1:
				paint.setColor(Color.BLACK);
				break;
				
			case 2:
				paint.setColor(Color.WHITE);
				break;
				
			// Stroke 3 sets no colour, and the check below skips drawing its text.
			case 3:
				break;
		}
		if(stroke==0 || stroke==1 || stroke==2){
			paint.setTextSize(radius*SF);//(this is the size. make this or it will draw at whatever the last set font size was.)
			paint.setStyle(Paint.Style.FILL);
			len+=paint.measureText(content)+20;

			canvas.rotate(angle, (xs+x)*SF, (ys+y)*SF);
			// The text starts 10 px inside the padded width, and the baseline is moved down by
			// radius/4 to sit closer to the visual centre.
			canvas.drawText(content,(xs+x)*SF-len/2+10,(ys+y)*SF+radius/4,paint);
			canvas.rotate(-angle, (xs+x)*SF, (ys+y)*SF);
		}
	}
	}

	

	/**
	 * Subtracts the same offset from every node in the subtree; add_xy is the inverse.
	 */
	public void update_xy(int x0, int y0){
		x-=x0;
		y-=y0;
		for(int i=0; i < child.size(); i++){
			child.get(i).update_xy(x0,y0);
			}
	}

	/**
	 * Writes to standard output, adding one leading space per depth level.
	 */
	public void print(String nd){
		System.out.println(nd+content+" "+color+" "+x+" "+y+" "+angle+" "+radius+" "+(type%100+line%100*100+stroke%100*10000));	
		for(int i=0; i < child.size(); i++){
			child.get(i).print(nd+" ");
			}
	}
	public String print_cont(String nd){
		String file_cont="";
		// One line per node: indent, content, colour, x, y, angle, radius and packed style code,
		// joined by "::". A root "A" with child "B" gives "A::..." followed by " B::...".
		file_cont=(file_cont+nd+content+"::"+color+"::"+x+"::"+y+"::"+angle+"::"+radius+"::"+(type%100+line%100*100+stroke%100*10000)+"\n");
		for(int i=0; i < child.size(); i++){
			file_cont=file_cont+child.get(i).print_cont(nd+" ");
			}
		return file_cont;
	}
	/**
	 * Removes every descendant from the flat list and empties this node's child list; the node
	 * itself stays in both the flat list and its parent's children.
	 */
	public void delete(List<Node> tree){
		for(int i=0; i < child.size(); i++){
			tree.remove(child.get(i));
			child.get(i).delete(tree);
			}
		child.clear();
	}
	/**
	 * output holds minX, maxX, minY and maxY and must already contain four seeded values. Each
	 * node widens it by len on every side, measured at the unscaled radius.
	 */
	public List<Integer> get_minmax(List<Integer> output){
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
	    paint.setAntiAlias(true);
        paint.setTextSize(radius);
	    paint.setStyle(Paint.Style.FILL);
		float len=paint.measureText(content)+20;

		if(output.get(0)>x-len){
			output.set(0,(int) (x-len));
		}
		if(output.get(1) < x+len){
			output.set(1,(int) (x+len));
		}
		if(output.get(2)>y-len){
			output.set(2,(int) (y-len));
		}
		if(output.get(3) < y+len){
			output.set(3,(int) (y+len));
		}
		for(int i=0; i < child.size(); i++){
			child.get(i).get_minmax(output);
		}

		return output;
	}
	/**
	 * Counts leaves only: a node with three leaf children returns 3. A leaf returns 1. Each call
	 * walks the whole subtree.
	 */
	public int getSum(){
		if(child.size()==0){
			return 1;
		}
		int sum=0;
		for(int i=0; i < child.size(); i++){
			sum=sum+child.get(i).getSum();
		}
		return sum;
	}

	public boolean overlap(Node parent){
		Paint paint=new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(radius);
		float len=paint.measureText(content)+20;
	
		for(int i=0; i < child.size(); i++){
			paint.setTextSize(child.get(i).radius);
			float len_i=paint.measureText(child.get(i).content)+20;

			// If either node is a circle, the test is circle against circle: with len 100 and
			// len_i 60, the centres overlap at 80 or closer. Otherwise it is a box test with 0.55
			// margins on width and radius.
			if((type==0 || child.get(i).type==0) && (Math.pow(Math.abs(child.get(i).x-x),2) + Math.pow(Math.abs(child.get(i).y-y),2) <= Math.pow(len/2 + len_i/2,2))){
				
				return true;
			}
			else if(type!=0 && child.get(i).type!=0 && Math.abs(child.get(i).x-x)<=len*0.55+len_i*0.55 && Math.abs(child.get(i).y-y)<=radius*0.55+child.get(i).radius*0.55){
		
				return true;
			}
			// Passing this as the parent makes each child also test against its own siblings, so
			// the whole subtree is covered. The method returns at the first hit.
			if(child.get(i).overlap(this)){
	
				return true;
			}
		}

		if(parent!=null){
			for(int i=0; i < parent.child.size(); i++){
				if(parent.child.get(i)!=this){
					paint.setTextSize(parent.child.get(i).radius);
					float len_i=paint.measureText(parent.child.get(i).content)+20;

					if((type==0 || parent.child.get(i).type==0) && (Math.pow(Math.abs(parent.child.get(i).x-x),2) + Math.pow(Math.abs(parent.child.get(i).y-y),2) <= Math.pow(len/2 + len_i/2,2))){
						
						return true;
					}
					else if(type!=0 && parent.child.get(i).type!=0 && Math.abs(parent.child.get(i).x-x)<=len*0.55+len_i*0.55 && Math.abs(parent.child.get(i).y-y)<=radius*0.55+parent.child.get(i).radius*0.55){
						
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Radial layout. Each leaf gets PI*half_turns/leaves radians, e.g. half_turns 2 with 10 leaves
	 * gives 0.628. A node sits in the middle of its subtree's span, starting at start_angle, at
	 * distance depth*ring.
	 */
	public void use_template_12(float ring, float start_angle, float leaves, int depth, int half_turns){
		double leaf_angle = Math.PI*half_turns/(leaves);
		// start_angle is in radians: with leaf_angle 0.628, a node with 3 leaves starting at 0
		// sits at 0.942. Each child then starts where the previous child's leaf span ends.
		float ang=(float) (leaf_angle*getSum())/2+start_angle;
		y=(int) (depth*ring*Math.sin(ang));
		x=(int) (depth*ring*Math.cos(ang));
		for(int i=0; i < child.size(); i++){
			child.get(i).use_template_12(ring,start_angle,leaves,depth+1,half_turns);
			start_angle+=(float) (leaf_angle*child.get(i).getSum());
		}
	}
	
	/**
	 * Vertical stacking, step spacing*3 per leaf. Each node is centered in its span and placed at
	 * level_x, mirrored to negative x on the second side when two_sided is set.
	 */
	public void use_template_34(float level_x, float span_start, float level_step, float spacing, int depth, boolean n_dir, boolean two_sided){
		float step = spacing*3;
		// change_y is half the subtree's height. The two-sided root halves it again because its
		// leaves are split across both sides.
		float change_y = getSum()*step/2;
		if(two_sided && depth==0){
			change_y -= change_y/2;
		}

		if(two_sided && n_dir){
			x=(int) (-level_x);
		}
		else {
			x=(int) (level_x);
		}

		y=(int) (span_start+change_y);
		int leaves_done = 0;
		for(int i=0; i < child.size(); i++){
			boolean neg_dir = n_dir;
			// Only at the root: once half the leaves are placed, the remaining children go to the
			// negative side. With children of 2, 2 and 2 leaves, the third flips after 4 leaves,
			// since 4 is at least 3.
			if(depth==0 && leaves_done>=getSum()/2){
				neg_dir=true;
			}
			if(two_sided && n_dir!=neg_dir){
				// When a two-sided layout switches side, the stacking starts again from 0; setting
				// n_dir to neg_dir afterwards keeps this from happening again.
				span_start=0;
			}
			
			child.get(i).use_template_34(level_x+level_step,span_start,level_step,spacing,depth+1,neg_dir,two_sided);
			span_start+=child.get(i).getSum()*step;
			leaves_done+=child.get(i).getSum();
			n_dir=neg_dir;
		}

	}
	
	/**
	 * Same as use_template_34 with the axes swapped, using step spacing*3.
	 */
	public void use_template_56(float span_start, float level_y, float spacing, float level_step, int depth, boolean n_dir, boolean two_sided){
		// Mirrors use_template_34: here y is the level and is negated on the second side, and x
		// runs along the stacking span.
		float step = spacing*3;
		float change_x = getSum()*step/2;
		if(two_sided && depth==0){
			change_x -= change_x/2;
		}

		if(two_sided && n_dir){
			y=(int) -level_y;
		}
		else {
			y=(int) (level_y);
		}
		x=(int) (span_start+change_x);	
		int leaves_done = 0;
		for(int i=0; i < child.size(); i++){
			boolean neg_dir=n_dir;
			if(depth==0 && leaves_done>=getSum()/2){
				neg_dir=true;
			}
			if(two_sided && n_dir!=neg_dir){
				span_start=0;
			}
			child.get(i).use_template_56(span_start,level_y+level_step,spacing,level_step,depth+1,neg_dir,two_sided);
			span_start+=child.get(i).getSum()*step;
			leaves_done+=child.get(i).getSum();
			n_dir=neg_dir;
		}

	}
	
	public void add_xy(int x0, int y0){
		x+=x0;
		y+=y0;
		for(int i=0; i < child.size(); i++){
			child.get(i).add_xy(x0,y0);
			}
	}
	
	/**
	 * Each set_ method overwrites the value on every descendant, not only on this node.
	 */
	public void set_color(long wcolor){
		color=wcolor;
		for(int i=0; i < child.size(); i++){
			child.get(i).set_color(wcolor);
		}
	}
	
	public void set_angle(int wangle){
		angle=wangle;
		for(int i=0; i < child.size(); i++){
			child.get(i).set_angle(wangle);
		}
	}
	
	public void set_radius(int wradius){
		radius=wradius;
		for(int i=0; i < child.size(); i++){
			child.get(i).set_radius(wradius);
		}
	}

}
