/*
 * Drives a serial-connected device from a grid of on-screen buttons, one per motion read from
 * moves.txt. setup opens the first serial port, then parses each motion record into a Motion whose
 * Button is placed by load order. draw repaints every button each frame. A mouse press runs the
 * steps of every motion whose button lies under the cursor.
 */
import processing.core.PApplet;
import processing.core.PFont;
import processing.serial.Serial;

public class OSCAR extends PApplet{  
  Serial myPort;

  int margin = 10; 
  int spaceBetween = 10;
  int columns = 3;
  int hgt =40;
  int wid =120;
  PFont f;
  
  int numPossibleMoves = 27;
  int numSoFar = 0;
  /**
   * Sized to numPossibleMoves, so a file with more than 27 records overflows it; numSoFar counts
   * the filled slots.
   */
  Motion[] possibleMoves;

//--------------------------------------
  public void setup(){
    size(400,460);
    smooth();
    
    f = loadFont("Serif-13.vlw");  
    textFont(f);
    textAlign(CENTER,CENTER);
    myPort = new Serial(this, Serial.list()[0], 115200); // change to whatever port [0] is
    myPort.write("QP0\r");
    
    String[] lines = loadStrings("moves.txt");
    possibleMoves = new Motion[numPossibleMoves];
    
    // Each record is a name line, a count line and that many step lines; the loop's own i++ then
    // skips the line after the last step, so records need one separator line between them.
    for (int i=0; i<lines.length; i++){
      String name = lines[i]; // 'name' of motion
      i++;
      int entryLines = Integer.parseInt(lines[i]); //  number of entry lines
      String[] entries = new String[entryLines];            
      i++;
      for (int j=0; j<entryLines; j++){
        entries[j] = lines[i]; // entry lines
        i++;
      }
      possibleMoves[numSoFar] = new Motion(name,entryLines,numSoFar);
      possibleMoves[numSoFar].populate(entries);
      numSoFar++;
    }// for

 
  }
//--------------------------------------
  public void draw(){
    background(102);
    
    for (int i=0; i< numSoFar;i++){
      possibleMoves[i].display();    
    }
  }

//--------------------------------------
  public void mousePressed(){
    for (int i=0; i<numSoFar;i++){
      if (possibleMoves[i].button.over()==true){
        possibleMoves[i].doSteps();
      }
    }
  }

//==========================================
  class Motion{
    String name;
    String[] steps;
    Button button; 

    //--------------------------------------
    Motion(String _name, int numLines, int id){
      name=_name;
      steps = new String[numLines];
      button = new Button(id,name);
    }
    //--------------------------------------
    public void populate(String[] _moves) {
      for (int i=0; i<_moves.length;i++){
        steps[i]=_moves[i];
      }
    }

    //--------------------------------------
    public void doSteps(){
      println("I'm doing " + name + "'s steps");
      for (int i=0;i<steps.length;i++){
        // The wait comes from the text after the first "T", so a step ending "T500" pauses 500 ms
        // before the next one is sent.
        int tIndex = steps[i].indexOf("T");
        String time = steps[i].substring(tIndex+1);
        // Each step goes to the port as-is, ending with a carriage return.
        myPort.write(steps[i] + "\r");
        delay(Integer.parseInt(time));
      }

    }

    //--------------------------------------
    public void display(){
        button.display();
    }

  }//class Motion

//==========================================

  class Button{
    int x, y;
    String name; // some label
    
    Button(int order, String name_){
      name = name_;
      
      // Order 4 gives column 1, so x = 10 + 130 = 140 and row 1, so y = 10 + 50 = 60.
      if ((order%columns)==0) { x = margin;}
      if ((order%columns)==1) { x = margin+wid+spaceBetween; }
      if ((order%columns)==2) { x = margin+(wid+spaceBetween)*2; }

      y = margin + (order/columns)*(hgt+spaceBetween);     
    }
    
    public void display(){
            stroke(255);
            fill(200);
            rect(x,y,wid,hgt);
            fill(0);
            text(name,x+5,y+5,wid-10,hgt-10);
    }

    public boolean over(){

      // Bounds are inclusive on all four edges.
      if (mouseX >= x && mouseX <= x + wid && mouseY >= y && mouseY <= y + hgt){
        return true; 
      }  
      else{
        return false; 
      }
    
    }//over()
  }//Button
  
  //--------------------------------------
  static public void main( String[] args ) {
   String[] a = { "--bgcolor=#FFFFFF", "OSCAR" };
   PApplet.main( a );
  }
}// class

//The motions text file entry:
//[name of motion(string)]
//[number of lines of code for this motion (one line = one motor at a time)(int)]
//[code lines]
